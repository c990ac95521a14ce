package eu.bl.common.social;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import eu.bl.common.base.BaseApp;
import eu.bl.common.graphics.GraphicsManager;

/**
 * A message on the app's panel frame (BaseApp.frameResourceId) over the dialog backdrop; a touch
 * closes it.
 */
public class MessageDialog extends Dialog
{
	protected TextView text;
	
	public MessageDialog(Context context)
	{
		super(context);
		BaseApp app = BaseApp.instance;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		text = app.createLabel(context, null);
		text.setBackground(new BitmapDrawable(context.getResources(),
			GraphicsManager.instance.findFrame(app.frameResourceId).bitmap));
		setContentView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The window fills the screen, the backdrop at its bottom edge, the panel in its centre.
		getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);
		getWindow().setBackgroundDrawable(app.getBackground(this));
	}
	
	public void setMessage(CharSequence message)
	{
		text.setText(message);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		dismiss();
		return true;
	}
}
