/*
 * Declares an activity that inherits everything from BaseActivity and declares no members of its
 * own.
 */
package de.prinonor.tubscloudstorage.TUBSCloudstorage;

import de.prinonor.powerfolder.base.BaseActivity;

public class TUBSCloudstorageActivity extends BaseActivity
{
}
