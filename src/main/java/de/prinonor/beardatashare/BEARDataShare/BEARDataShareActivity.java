/*
 * Empty subclass of BaseActivity, so every behavior here is inherited unchanged.
 */
package de.prinonor.beardatashare.BEARDataShare;

import de.prinonor.powerfolder.base.BaseActivity;

public class BEARDataShareActivity extends BaseActivity {
}
