/*
 * Empty BaseActivity subclass: everything it does is inherited unchanged from BaseActivity.
 */
package de.prinonor.gwdgcloudshare.GWDGCloudShare;

import de.prinonor.powerfolder.base.BaseActivity;

public class GWDGCloudShareActivity extends BaseActivity {
}
