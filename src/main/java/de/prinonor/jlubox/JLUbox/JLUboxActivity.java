/*
 * Extends BaseActivity with no members, so behavior is entirely BaseActivity's own.
 */
package de.prinonor.jlubox.JLUbox;

import de.prinonor.powerfolder.base.BaseActivity;

public class JLUboxActivity extends BaseActivity
{
}
