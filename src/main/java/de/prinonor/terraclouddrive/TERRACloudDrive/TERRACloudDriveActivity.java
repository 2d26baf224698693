/*
 * Declares an activity that inherits everything from BaseActivity and declares no members of its
 * own.
 */
package de.prinonor.terraclouddrive.TERRACloudDrive;

import de.prinonor.powerfolder.base.BaseActivity;

public class TERRACloudDriveActivity extends BaseActivity
{
}
