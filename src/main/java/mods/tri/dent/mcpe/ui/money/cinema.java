/*
 * Shows either a purchase screen or a splash that forwards to the bribery activity, chosen by
 * whether the launching intent carries a non-null "pay" string extra. On the purchase path it
 * fills a price text from the SKU details cached on the application, loops a bundled video, wires
 * a button to the billing flow and starts an 8950 ms progress animation. The activity listens to
 * that animation itself. Its start builds a list of modifications parsed from a JSON asset, and
 * its end hides the progress view and reveals the list. Back presses are ignored.
 */
package mods.tri.dent.mcpe.ui.money;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingFlowParams;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import mods.tri.dent.mcpe.ModificationsApplication;
import mods.tri.dent.mcpe.R;
import mods.tri.dent.mcpe.data.MinecraftModification;
import mods.tri.dent.mcpe.data.ModificationsWrapper;
import mods.tri.dent.mcpe.ui.bribery;

/**
 * Acts as its own AnimatorListener so the progress animator drives list loading and the final
 * reveal; only the start and end callbacks do any work.
 */
public class cinema extends AppCompatActivity implements Animator.AnimatorListener {

    ConstraintLayout constraintLayout ;
    /**
     * Created in makeMyList when the animation starts; stays null on the splash path.
     */
    private HiddenAdapter hiddenAdapter;
    private RecyclerView hiddenRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ok);
        constraintLayout = findViewById(R.id.constStart);
        // Both checks are needed: getExtras() is null when the intent has no extras, and getString
        // returns null when the "pay" key is absent or not a string.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("pay") != null){
            constraintLayout.setVisibility(View.INVISIBLE);
            TextView textTop = findViewById(R.id.top);
            // The price is inserted three times between four string resources; if SKU details are
            // not loaded yet, the layout's own text stays and the spans below are applied to it
            // instead.
            if (ModificationsApplication.Companion.getSkuDetails() !=null) textTop.setText(getString(R.string.kir11) + " " + ModificationsApplication.Companion.getSkuDetails().getPrice() + " " + getString(R.string.kir21) + " " + ModificationsApplication.Companion.getSkuDetails().getPrice() + " " + getString(R.string.kir31) + " " + ModificationsApplication.Companion.getSkuDetails().getPrice() + " " + getString(R.string.kir41));
            Spannable spannableString = new SpannableString(textTop.getText());
            // The enlarged span runs from index 0 to 26 characters past where kir21 starts, so
            // kir21 at index 40 gives an end of 66; if kir21 is not found, indexOf yields -1 and
            // the end becomes 25.
            spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, textTop.getText().toString().indexOf(getString(R.string.kir21)) + 26, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // 89 is the length of the support URL, so the whole link becomes clickable
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Opens the help page in whichever app handles a view intent for that address.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US")));
                }
            }, textTop.getText().toString().indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US"), textTop.getText().toString().indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US") + 89, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what routes touches to the ClickableSpan; without it the link
            // text would not respond to taps.
            textTop.setMovementMethod(new LinkMovementMethod());
            textTop.setText(spannableString);
            VideoView videoView = findViewById(R.id.videos);
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping is set here because the MediaPlayer is only handed over once
                    // preparation has finished.
                    mp.setLooping(true);
                    videoView.start();
                }
            });
            findViewById(R.id.textButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the SKU details cached on the application; when they are null the user
                    // only gets an error toast and no billing flow starts.
                    if (ModificationsApplication.Companion.getSkuDetails() !=null) ModificationsApplication.billingClient.launchBillingFlow(cinema.this, BillingFlowParams.newBuilder().setSkuDetails(ModificationsApplication.Companion.getSkuDetails()).build());
                    else Toast.makeText(cinema.this, "Error", Toast.LENGTH_SHORT).show();
                }
            });
            TextView t = findViewById(R.id.t);
            TextView p = findViewById(R.id.p);
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/d/document-one")));
                }
            });
            p.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/d/document-two")));
                }
            });
            // Building the list is deferred to the animation's start callback rather than done
            // here.
            startRecyclerLoadingAnimation();
        }
        // Without the "pay" extra, move on to the next screen after a short delay
        else { Timer timer = new Timer(); timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside run ends the timer's thread once this single task completes.
                timer.cancel();
                // Starting an activity is handed to the UI thread, and finish removes this screen
                // so returning from the next one does not land here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(cinema.this, bribery.class));
                        finish();
                    }
                });
            }
        }, 3000); }
    }


    private void startRecyclerLoadingAnimation() {
        // Animates boomer_glist's "progress" property from 0 to 100; ObjectAnimator reaches it
        // through an int setter named setProgress on that view.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(findViewById(R.id.boomer_glist), "progress", 0, 100);
        objectAnimator.setDuration(8950);
        objectAnimator.addListener(this);
        objectAnimator.start();
    }

    @Override
    public void onAnimationStart(@NonNull Animator animation) {
        // Fills the list when the progress starts, so its data is in place before onAnimationEnd
        // makes it visible.
        makeMyList();
    }

    private void makeMyList() {
        hiddenAdapter = new HiddenAdapter();
        hiddenRecycler = findViewById(R.id.cooper_list);
        hiddenRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        try {
            // Assets are read before the adapter is attached; if reading or parsing throws, the
            // exception is only logged and the recycler is left without an adapter.
            List<MinecraftModification> listValues = getFromAssets();
            hiddenRecycler.setAdapter(hiddenAdapter);
            // insertValues only stores the list and does not notify the adapter of new items.
            hiddenAdapter.insertValues(listValues);
        } catch (Exception e) {
            Log.e("MakeMyList", e.toString());
        }
    }

    @Override
    public void onAnimationEnd(@NonNull Animator animation) {
        // Swaps the progress view for the list once the full duration has run.
        findViewById(R.id.boomer_glist).setVisibility(View.INVISIBLE);
        findViewById(R.id.cooper_list).setVisibility(View.VISIBLE);
    }

    /**
     * Empty body with no super call, so the back button does nothing on either path.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onAnimationCancel(@NonNull Animator animation) {

    }

    @Override
    public void onAnimationRepeat(@NonNull Animator animation) {

    }


    class HiddenAdapter extends RecyclerView.Adapter<HiddenAdapter.HiddenAdapterViewHolder> {
        /**
         * Set only by insertValues; getItemCount and onBindViewHolder read it directly.
         */
        private List<MinecraftModification> listValues;

        public void insertValues(List<MinecraftModification> values) {
            // Keeps the caller's list reference as given, without notifying observers.
            listValues = values;
        }

        @NonNull
        @Override
        public HiddenAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HiddenAdapterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_modification, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull HiddenAdapterViewHolder holder, int position) {
            holder.setHiddenContent(listValues.get(position));
        }

        @Override
        public int getItemCount() {
            return listValues.size();
        }

        class HiddenAdapterViewHolder extends RecyclerView.ViewHolder {

            public HiddenAdapterViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            public void setHiddenContent(MinecraftModification m) {
                // Loads the image from the bucks folder in assets by the modification's file name,
                // center-crops it, then rounds its corners using the image_corner_radius dimension
                // and a zero margin.
                Glide.with(itemView.getContext()).load(Uri.parse("file:///android_asset/bucks/" + m.getImageFileName())).transform(new CenterCrop(), new RoundedCornersTransformation(getResources().getDimensionPixelSize(R.dimen.image_corner_radius), 0)).into((ImageView) itemView.findViewById(R.id.imageView));
                ((TextView) itemView.findViewById(R.id.titleTextView)).setText(m.getTitle());
                ((TextView) itemView.findViewById(R.id.descriptionTextView)).setText(m.getDescription());
            }
        }
    }

    private List<MinecraftModification> getFromAssets() throws IOException {
        // Reads bucksjson.json from assets line by line.
        BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open("bucksjson.json")));
        StringBuilder content = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            // Lines are appended without separators, which drops the line breaks; the JSON parser
            // does not need them.
            content.append(line);
        }
        in.close();
        // Gson maps the whole text onto ModificationsWrapper, and the returned list comes from its
        // getModifications.
        return new Gson().fromJson(content.toString(), ModificationsWrapper.class).getModifications();
    }
}
