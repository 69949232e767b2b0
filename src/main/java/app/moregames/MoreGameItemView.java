/*
 * Binds one inflated grid cell to a MoreGameItem. The constructor finds the title, banner, badge
 * and progress views, shows the name, asks the shared ImageCache for the banner and installs a
 * touch listener. The banner appears either at once, when the cache returns an existing path, or
 * later through onResult when a download succeeds; loadBanner then hides the placeholder views on
 * the UI thread. Touches darken both images while pressed and, on release, open the game at this
 * cell's index through MoreGamesController.
 */
package app.moregames;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briviria.apcp.R;

import imagecache.CacheCallback;
import imagecache.CacheResult;
import imagecache.ImageCache;

import logging.Logger;
import util.FileUtils;

public class MoreGameItemView implements CacheCallback
{
    private TextView title;
    private ImageView banner;
    private ImageView badge;
    private ProgressBar progress;
    private MoreGameItem item;
    private View root;

    /**
     * Any exception from the cache request is logged and leaves the title, badge and progress
     * showing.
     */
    public MoreGameItemView(View root, GridView parent, final MoreGameItem item, final int index)
    {
        this.item = item;
        this.root = root;
        this.title = this.root.findViewById(R.id.title);
        this.banner = this.root.findViewById(R.id.banner);
        this.badge = this.root.findViewById(R.id.badge);
        this.progress = this.root.findViewById(R.id.progress);
        setTitle(this.item.name);
        try
        {
            ImageCache imageCache = ImageCache.getInstance();
            String existedImagePath = imageCache.requestImage(this.item.getCacheKey(), this.item.bannerUrl, this.item.getImageName(), this);
            if (existedImagePath != null)
                loadBanner(existedImagePath);
        }
        catch (Exception e)
        {
            Logger.error("MoreGameListItemView: ", e);
        }
        root.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true consumes every event so the cell keeps receiving the gesture;
                // only ACTION_CANCEL clears the press without opening the game.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        Logger.debug("ACTION_DOWN!");
                        MoreGameItemView.this.showPressed();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Logger.debug("ACTION_CANCEL");
                        MoreGameItemView.this.clearPressed();
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.debug("ACTION_UP!");
                        MoreGameItemView.this.clearPressed();
                        MoreGamesController.getInstance().openGame(index);
                }
                return true;
            }
        });
    }

    /**
     * Null or empty paths are ignored. Decoding runs inside the UI-thread runnable; a file that
     * fails to decode is logged and the placeholders stay visible.
     */
    private void loadBanner(final String path)
    {
        if ((path == null) || (path.length() == 0))
            return;
        FileUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap bmp = BitmapFactory.decodeFile(path);
                if (bmp == null)
                {
                    Logger.warn("Bitmap from Banner Path is Null, Path: " + path);
                    return;
                }
                bmp.setDensity(1);
                MoreGameItemView.this.banner.setImageBitmap(bmp);
                MoreGameItemView.this.progress.setVisibility(View.GONE);
                MoreGameItemView.this.title.setVisibility(View.GONE);
                MoreGameItemView.this.badge.setVisibility(View.GONE);
                // getHeight reports the banner's last laid-out height, not the height the new
                // bitmap will produce.
                MoreGameItemView.this.root.setMinimumHeight(MoreGameItemView.this.banner.getHeight());
            }
        });
    }

    /**
     * Only SUCCESS loads the banner; any other result leaves the placeholders.
     */
    @Override
    public void onResult(String id, CacheResult cacheResult, String localUrl)
    {
        if (cacheResult == CacheResult.SUCCESS)
            loadBanner(localUrl);
    }

    private void setTitle(String text)
    {
        this.title.setText(text);
    }

    public View getRoot()
    {
        return this.root;
    }

    public void showPressed()
    {
        // The same ARGB tint, held as a signed int, darkens both images while pressed.
        this.banner.setColorFilter(-1728053248);
        this.badge.setColorFilter(-1728053248);
    }

    public void clearPressed()
    {
        this.banner.clearColorFilter();
        this.badge.clearColorFilter();
    }

    /**
     * Sets both images to itemWidth and shifts them right by itemMargin. The badge height is 0.267
     * of the width, e.g. 300 px gives (int) 80.1 = 80 px. The null checks allow layouts without
     * either view.
     */
    public void applyWidth(int itemWidth, float itemMargin)
    {
        if (this.banner != null)
        {
            this.banner.getLayoutParams().width = itemWidth;
            this.banner.setX(itemMargin);
        }
        if (this.badge != null)
        {
            this.badge.getLayoutParams().width = itemWidth;
            this.badge.getLayoutParams().height = ((int)(itemWidth * 0.267F));
            this.badge.setX(itemMargin);
        }
    }
}
