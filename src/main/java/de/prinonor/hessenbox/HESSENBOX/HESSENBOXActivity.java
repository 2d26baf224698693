/*
 * Subclasses BaseActivity with an empty body, taking all behavior from it.
 */
package de.prinonor.hessenbox.HESSENBOX;

import de.prinonor.powerfolder.base.BaseActivity;

public class HESSENBOXActivity extends BaseActivity {
}
