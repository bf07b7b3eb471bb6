/*
 * Shows an information dialog until the user asks not to see it again. A true "dontshowagain" flag
 * in the "orgguidline" preferences makes showGuide do nothing. Otherwise the dialog is built from
 * its layout, and its OK button saves the flag when the checkbox is ticked, then dismisses.
 * Dismissing by tapping outside leaves the flag unset, so the dialog appears on the next call.
 */
package mnf.thecoderx.alanbya;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class org_guidlines 
{
	public static void showGuide(final Context context) 
	{
		final SharedPreferences pref = context.getSharedPreferences("orgguidline",Context.MODE_PRIVATE);
		Boolean skipMessage = pref.getBoolean("dontshowagain", false);
		if (skipMessage)
		{
		}
		else
		{
			final Dialog dialog=new Dialog(context);
			dialog.setContentView(R.layout.org_guidline);
			dialog.setTitle("معلومة مهمة!");
			
			dialog.setCanceledOnTouchOutside(true);
			final CheckBox dontShowAgain= (CheckBox) dialog.findViewById(R.id.dialogcheckBox);

			Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
			dialogButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The flag is written only on OK with the box ticked. apply() saves in the
					// background, but the in-memory preferences update at once.
					if(dontShowAgain.isChecked())
					{
							SharedPreferences.Editor editor = pref.edit();
							editor.putBoolean("dontshowagain", true);
							editor.apply();
					}
					
					dialog.dismiss();
				}
			});
			dialog.show();
		}
    }
}
