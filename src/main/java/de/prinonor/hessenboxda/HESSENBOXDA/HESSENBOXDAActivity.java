/*
 * Empty subclass of BaseActivity; any change to behavior belongs in BaseActivity.
 */
package de.prinonor.hessenboxda.HESSENBOXDA;

import de.prinonor.powerfolder.base.BaseActivity;

public class HESSENBOXDAActivity extends BaseActivity {
}
