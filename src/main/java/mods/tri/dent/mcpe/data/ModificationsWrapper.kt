package mods.tri.dent.mcpe.data

/** The root of assets/bucksjson.json, read with Gson. */
data class ModificationsWrapper(val modifications: List<MinecraftModification>)

data class MinecraftModification(val imageFileName: String, val title: String, val description: String)
