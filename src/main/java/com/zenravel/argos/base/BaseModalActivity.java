/*
 * Base for screens opened over another one: the toolbar carries a close item that finishes the
 * screen.
 */
package com.zenravel.argos.base;

import android.view.Menu;
import android.view.MenuItem;

import com.zenravel.argos.R;

public abstract class BaseModalActivity extends BaseActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_modal_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_close) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
