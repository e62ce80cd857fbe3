package ua.calteto.vertmb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class InfoActivity extends Activity implements View.OnClickListener {

	private Button btnEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature throws if called after content is added, so both window settings
		// come before setContentView.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_avtivity);
		// Stretches the window to fill its parent in both width and height.
		this.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);

		btnEmail = (Button) findViewById(R.id.email_second);
		btnEmail.setOnClickListener(this);
		
		
	
		TextView textView = (TextView) findViewById(R.id.info);

		textView.setText(getText(R.string.brand_info));	
		
		textView = (TextView) findViewById(R.id.copyright_notice);
		textView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.email_second:
				// Declared in the first case and reused by the second, because every case of a
				// switch shares one scope.
				Intent info;
				info = new Intent(Intent.ACTION_VIEW,Uri.parse("mailto:" + getString(R.string.brand_email)));
				startActivity(info);
			break;
			
			case R.id.copyright_notice:
				// Uri.parse keeps the string as it is, so the resource must carry its own scheme.
				info = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.radiotochka_website)));
				startActivity(info);						
			break;
		}
	}
}
