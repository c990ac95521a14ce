/*
 * Reads the app's label and its version name from PackageManager and shows them, one per line, as
 * the screen's only view. A failed BaseApp.open closes the screen before either is read.
 */
package eu.bl.common.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// open requests its window features, and requestWindowFeature only works before any
		// content is set.
		boolean open = BaseApp.instance.open(this, 8);
		super.onCreate(savedInstanceState);
		if (!open)
		{
			finish();
			return;
		}
		PackageManager pm = getPackageManager();
		String version;
		try
		{
			version = pm.getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
		setContentView(BaseApp.instance.createLabel(this,
			getApplicationInfo().loadLabel(pm) + "\n" + version));
	}
}
