/*
 * Empty final subclass that adds nothing to CoreContext.
 */
package com.belretro.yjxyue;

import com.belretro.androidcore.CoreContext;

public final class AppCoreContext extends CoreContext {
}
