/*
 * Calls the gallery presenter makes on both of its screens: pager position, arrow enablement, "n /
 * total" title, list redraw, errors and the pro dialog.
 */
package com.zenravel.argos.ui.gallery;

import com.zenravel.argos.base.BaseView;

/**
 * Gallery Screen contract.
 */

public interface GalleryView extends BaseView {

          /**
           * The presenter passes the 1-based position and the image count, as in "3 / 7".
           */
          void setTitle(String titleText);

          void setPagerItem(int position);

          void setPreviousImageEnabled(boolean isEnabled);

          void setNextImageEnabled(boolean isEnabled);

          void refreshList();

          void onError(int typeError, String errorMessage);

    void showvProDlg();
}
