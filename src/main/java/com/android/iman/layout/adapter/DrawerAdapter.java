/*
 * Builds the navigation drawer rows. Ordinary rows show the title and icon stored at their
 * position. When an account is set, row 0 instead becomes a header with the account's name and
 * score, its main photo, a blurred background and two small photos. The two small photos open the
 * account profile when clicked.
 */
package com.android.iman.layout.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.iman.dialogs.AppConfig;
import com.android.iman.dialogs.ImageUtils;
import com.androidquery.AQuery;
import com.sexyono.android.son.R;

public class DrawerAdapter extends ArrayAdapter<String> {

  private static final String TAG = DrawerAdapter.class.getName();
  final Context context;
  private final String[] titles;
  /**
   * Read by row position like titles, so it needs an entry for every title.
   */
  private final TypedArray icons;

  public DrawerAdapter(Context context, String[] drawerListItems,
      TypedArray icons) {
    super(context, R.layout.layout_drawer_item, drawerListItems);
    this.context = context;
    this.titles = drawerListItems;
    this.icons = icons;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater =
        (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View rowView = inflater.inflate(R.layout.layout_drawer_item, parent, false);

    AQuery aq = new AQuery(rowView);
    // The plain row inflated above is dropped for the header layout, and aq is rebound to it.
    if (position == 0 && AppConfig.account != null) {
      rowView =
          inflater.inflate(R.layout.layout_drawer_item_header, parent,
              false);
      aq = new AQuery(rowView);
      aq.id(R.id.name).text(AppConfig.account.getName());;
      aq.id(R.id.score).text(AppConfig.account.getScore());
      // The header shows photos at indexes 0, 1 and 5, each only when the account has it. Without
      // a first photo the exception is swallowed and the header keeps its defaults.
      try {
        aq.id(R.id.avatar)
            .id(R.id.image)
            .image(AppConfig.account.getPhotos().get(0).getUri(), true,
                true, 0, R.drawable.image_default);

        // image_1 and image_2 each hold a view with the id image, so each gets its own AQuery
        // rooted at it to reach the right one.
        AQuery firstImage = new AQuery(aq.id(R.id.image_1).getView());
        firstImage.id(R.id.image).clicked(new DrawerFirstImageListener(this));

        AQuery secondImage = new AQuery(aq.id(R.id.image_2).getView());
        secondImage.id(R.id.image).clicked(new DrawerSecondImageListener(this));

        String mainUrl =
            AppConfig.account.getPhotos().get(0).getUri();
        // The blur works on the copy already cached for the main photo, so it is skipped until
        // that image has been loaded.
        Bitmap cachedImage = aq.getCachedImage(mainUrl, 50);
        if (cachedImage != null) {
          Bitmap blurredBitmap = ImageUtils.blurBitmap(context, cachedImage);
          aq.id(R.id.image_background).image(blurredBitmap);
        }
        if (AppConfig.account.getPhotos().size() > 1) {
          firstImage.id(R.id.image).image(
              AppConfig.account.getPhotos().get(1).getUri(), true, false, 0,
              R.drawable.image_default);
        }
        if (AppConfig.account.getPhotos().size() > 5) {
          secondImage.id(R.id.image).image(
              AppConfig.account.getPhotos().get(5).getUri(), true, false, 0,
              R.drawable.image_default);
        }
      } catch (Exception e) {
      }
    } else {
      // Any other row, or row 0 without an account, shows the title and icon at its position.
      aq.id(R.id.title).text(titles[position]);
      aq.id(R.id.icon).image(icons.getDrawable(position));
    }
    return rowView;
  }
}
