/*
 * Clickable text span whose click does nothing.
 */
package app.util;

import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {

    // 点击时不做任何处理
    @Override
    public void onClick(View view) {
    }
}
