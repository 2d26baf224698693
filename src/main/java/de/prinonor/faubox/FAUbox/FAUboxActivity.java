/*
 * Extends BaseActivity without members, so all behavior comes from BaseActivity.
 */
package de.prinonor.faubox.FAUbox;

import de.prinonor.powerfolder.base.BaseActivity;

public class FAUboxActivity extends BaseActivity {
}
