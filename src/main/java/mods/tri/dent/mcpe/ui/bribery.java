package mods.tri.dent.mcpe.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import mods.tri.dent.mcpe.ui.money.cinema;

/**
 * The screen after the splash: opens the paywall, cinema with the "pay" extra, and finishes.
 */
public class bribery extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, cinema.class).putExtra("pay", "pay"));
        finish();
    }
}
