package com.peltaren.lib.allinone;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.peltaren.lib.allinone.model.AioItemData;
import com.peltaren.lib.allinone.view.AioDragButton;
import com.peltaren.lib.allinone.view.AioItemView;

/**
 * The README's example of the all-in-one library (nothing in the app shows its views): a tile for an
 * installed app (this app itself), a tile for an app that is not installed (masked) and the drag
 * button. Started by the README's run command; not part of the app.
 */
public class AioExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int dp = (int) getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams tile = new LinearLayout.LayoutParams(0, 100 * dp, 1);
        tile.setMargins(4 * dp, 4 * dp, 4 * dp, 4 * dp);
        LinearLayout tiles = new LinearLayout(this);
        tiles.addView(new AioItemView(this, new AioItemData(0, "1001", getPackageName(), "PbMobile",
                "Installed", "12.5MB", "https://example.com/pbmobile.apk")).createView(), tile);
        tiles.addView(new AioItemView(this, new AioItemData(0, "1002", "com.example.notes", "Notes",
                "Not installed", "8.1MB", "https://example.com/notes.apk")).createView(), tile);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tiles);
        root.addView(new AioDragButton(this), new LinearLayout.LayoutParams(56 * dp, 56 * dp));
        setContentView(root);
    }
}
