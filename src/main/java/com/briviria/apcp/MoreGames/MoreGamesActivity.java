/*
 * Shows a full-screen panel with a banner image, a grid of game entries and a close button. The
 * panel slides in from a side chosen by the controller's selected index, and it slides out the
 * same way before the activity finishes. onCreate inflates the layout, builds the adapter from the
 * controller's game list, decodes the banner and close bitmaps from cache paths and records the
 * orientation, then calls updateLayout and slideIn. Any exception there is logged and finishes the
 * activity. onConfigurationChanged reruns updateLayout only when the orientation changes, and
 * onDestroy calls onClosed on the more-games object each time it runs.
 */
package com.briviria.apcp.MoreGames;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briviria.apcp.misc.TintableButton;

import com.briviria.apcp.R;

import app.moregames.MoreGamesAdapter;
import app.moregames.MoreGamesController;

import screen.ScreenUtils;

import logging.Logger;

public class MoreGamesActivity extends Activity {
    // View Components
    private RelativeLayout animatedLayout;
    private GridView gridView;
    private MoreGamesAdapter gameAdapter;
    private ImageView bannerView;
    private TintableButton closeButton;

    final int widthLimit = 500;
    final int heightLimit = 500;

    // Resources
    private Bitmap portraitBitmap, landscapeBitmap, closeButtonBitmap;

    /**
     * Last orientation the layout was built for; onConfigurationChanged compares against it to
     * skip relayout when only another setting changed.
     */
    private int orientation;

    // On "Close More Games", Button was clicked
    public void OnMoreGameCloseClicked(View view) {
        Logger.info("OnMoreGameCloseClicked");
        slideOutAndFinish();
    }

    // Slide in More Games dialog
    protected void slideIn() {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        Animation slideIn = null;
        // Animation begins based on selected position
        switch (MoreGamesController.getInstance().getSelectedIndex()) {
            // Index 1 starts the panel one screen height above, 2 one width to the left, 3 one
            // width to the right, and any other value one height below.
            case 1:
                slideIn = new TranslateAnimation(0, 0, -screenHeight, 0);
                break;
            case 2:
                slideIn = new TranslateAnimation(-screenWidth, 0, 0, 0);
                break;
            case 3:
                slideIn = new TranslateAnimation(screenWidth, 0, 0, 0);
                break;
            default:
                slideIn = new TranslateAnimation(0, 0, screenHeight, 0);
                break;
        }
        // Same 500 ms as the slide-out, so opening and closing feel symmetric.
        slideIn.setDuration(500);
        animatedLayout.startAnimation(slideIn);
    }

    // Slide out More Games dialog and close it
    protected void slideOutAndFinish() {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        Animation slideOut = null;
        // Animation ends based on selected position
        switch (MoreGamesController.getInstance().getSelectedIndex()) {
            case 1:
                slideOut = new TranslateAnimation(0, 0, 0, -screenHeight);
                break;
            case 2:
                slideOut = new TranslateAnimation(0, -screenWidth, 0, 0);
                break;
            case 3:
                slideOut = new TranslateAnimation(0, screenWidth, 0, 0);
                break;
            default:
                slideOut = new TranslateAnimation(0, 0, 0, screenHeight);
                break;
        }
        slideOut.setDuration(500);
        // The layout is not held at the end position; the listener hides it and finishes instead.
        slideOut.setFillAfter(false);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // finish runs only here, so both the close button and back wait out the 500 ms
            // animation before the activity closes.
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hide animated layout
                animatedLayout.setVisibility(View.GONE);

                // Finish MoreGamesActivity
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animatedLayout.startAnimation(slideOut);
    }

    /**
     * Needs the views and bitmaps set by onCreate; a null banner or close bitmap makes the
     * getWidth or getHeight calls below throw, which both callers catch and turn into finish.
     */
    protected void updateLayout() {
        Bitmap bannerBitmap;
        float itemMargin = 0;
        int itemWidth;

        // Depends if screen orientation: landscape, portrait
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            bannerBitmap = portraitBitmap;
            gridView.setNumColumns(1);
            // One column of items, each about 86% of the screen width, centred by splitting the
            // rest into two margins; a 1000 px width gives itemWidth 859 and itemMargin 70.5.
            itemWidth = (int) (ScreenUtils.getScreenWidth() * 0.85925925f);
            itemMargin = (ScreenUtils.getScreenWidth() - itemWidth) / 2.0f;
        } else {
            bannerBitmap = landscapeBitmap;
            gridView.setNumColumns(2);
            itemWidth = (int) (ScreenUtils.getScreenWidth() * 0.48333332f);
            // Two columns; the leftover width is split into four margins, one on each side of each
            // item; a 2000 px width gives itemWidth 966 and itemMargin (2000 - 1932) / 4 = 17.
            itemMargin = (ScreenUtils.getScreenWidth() - (itemWidth * 2.0f)) / 4;
        }
        bannerView.setImageBitmap(bannerBitmap);

        // Set view components based on exact screen dimensions
        float scale = 1;
        // Scale maps banner pixels to screen pixels, e.g. a 720 px banner on a 1080 px screen
        // gives 1.5; the close button is sized and placed with the same factor.
        if (bannerBitmap != null)
            scale = (float) ScreenUtils.getScreenWidth() / bannerBitmap.getWidth();

        bannerView.getLayoutParams().width = ScreenUtils.getScreenWidth();

        gameAdapter.layoutItems(itemWidth, itemMargin);

        Logger.info("Screen Width: " + ScreenUtils.getScreenWidth());

        // X leaves half a scaled button width of space at the right edge; Y centres the button in
        // the scaled banner height, e.g. banner 200 and button 60 give (140 / 2) * 1.5 = 105 with
        // scale 1.5.
        closeButton.setX(ScreenUtils.getScreenWidth() - closeButtonBitmap.getWidth() * 1.5f * scale);
        closeButton.setY((bannerBitmap.getHeight() - closeButtonBitmap.getHeight()) / 2 * scale);
        closeButton.getLayoutParams().width = (int) (closeButtonBitmap.getWidth() * scale);
        closeButton.getLayoutParams().height = (int) (closeButtonBitmap.getHeight() * scale);
    }

    // Hides the Android OS UI (buttons, etc)
    public void hideSystemUi() {
        // Enables Immersive Mode
        View decorView = getWindow().getDecorView();
        // Sticky immersive mode lets swiped-in bars hide again by themselves; onResume reapplies
        // the flags each time the activity returns to the foreground.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Hide the nav bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    } 


    /**
     * Back uses the same slide-out as the close button instead of finishing at once.
     */
    @Override
    public void onBackPressed() {
        slideOutAndFinish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Check orientation changes. A failure while laying out again, such as a missing header
        // for the new orientation, is logged and closes the activity, as in onCreate.
        try {
            // Only a real orientation change triggers relayout.
            if(newConfig.orientation != orientation) {
                orientation = newConfig.orientation;
                updateLayout();
            }
        } catch (Exception e) {
            Logger.error("MoreGameActivity onConfigurationChanged", e);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Hide Android UI
            hideSystemUi();

            setContentView(R.layout.activity_more_games);

            gridView = findViewById(R.id.more_games_grid);
            // The adapter also receives the grid view, and layoutItems in updateLayout later
            // passes it the item sizes.
            gameAdapter = new MoreGamesAdapter(this, MoreGamesController.getInstance().getMoreGames().games, gridView);
            gridView.setAdapter(gameAdapter);

            animatedLayout = findViewById(R.id.animated_layout);

            // Initialize colors
            gridView.setBackgroundColor(MoreGamesController.getInstance().getMoreGames().cache.contentColor);

            // Initialize Bitmap Images
            portraitBitmap = BitmapFactory.decodeFile(MoreGamesController.getInstance().getMoreGames().cache.getHeaderPortraitPath());
            landscapeBitmap = BitmapFactory.decodeFile(MoreGamesController.getInstance().getMoreGames().cache.getHeaderLandscapePath());
            closeButtonBitmap = BitmapFactory.decodeFile(MoreGamesController.getInstance().getMoreGames().cache.getClosePath());

            // Initialize activity components
            bannerView = findViewById(R.id.banner_view);
            closeButton = findViewById(R.id.close_button);
            closeButton.setImageBitmap(closeButtonBitmap);

            // Update layout
            orientation = getResources().getConfiguration().orientation;
            updateLayout();
            // Starts after the sizes are applied so the slide uses the final layout.
            slideIn();
        } catch (Exception e) {
            Logger.error("MoreGameActivity OnCreate", e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Hands back to the more games manager every time this activity is destroyed, including
        // after the catch in onCreate.
        MoreGamesController.getInstance().getMoreGames().onClosed();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }
}
