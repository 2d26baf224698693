/*
 * Declares an activity that inherits everything from BaseActivity and declares no members of its
 * own.
 */
package de.prinonor.uniboxrostock.UniboxRostock;

import de.prinonor.powerfolder.base.BaseActivity;

public class UniboxRostockActivity extends BaseActivity
{
}
