// Stand-in for Baidu Frontia SDK's com.baidu.frontia.FrontiaApplication (the open-platform
// registration, an outside service): only the called member, which does nothing.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication
{
	public static boolean initFrontiaApplication(Context context)
	{
		return true;
	}
}
