/*
 * Empty subclass of BaseActivity; it adds nothing and inherits all behavior.
 */
package de.prinonor.bwsyncandshare.bwSyncAndShare;

import de.prinonor.powerfolder.base.BaseActivity;

public class bwSyncAndShareActivity extends BaseActivity {
}
