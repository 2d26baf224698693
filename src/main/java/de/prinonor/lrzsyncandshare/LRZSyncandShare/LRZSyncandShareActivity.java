/*
 * Empty BaseActivity subclass that adds no fields, methods or overrides.
 */
package de.prinonor.lrzsyncandshare.LRZSyncandShare;

import de.prinonor.powerfolder.base.BaseActivity;

public class LRZSyncandShareActivity extends BaseActivity
{
}
