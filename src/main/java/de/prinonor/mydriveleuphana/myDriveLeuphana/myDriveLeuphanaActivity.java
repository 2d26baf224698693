/*
 * Subclasses BaseActivity without adding anything; all behavior is inherited as is.
 */
package de.prinonor.mydriveleuphana.myDriveLeuphana;

import de.prinonor.powerfolder.base.BaseActivity;

public class myDriveLeuphanaActivity extends BaseActivity
{
}
