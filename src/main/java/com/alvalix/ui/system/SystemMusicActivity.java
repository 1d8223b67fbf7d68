/*
 * Lets the user choose an alert tone for each of three order categories (new, cui and force),
 * plays a preview of each choice, and saves the choices on the server and then on the device.
 * onCreate reads the last saved file names and ids from the "Music" preferences, falling back to
 * defaults. initView checks the matching radio buttons. The group listeners then update the six
 * String fields and play a preview through the single MediaPlayer field mp. Pressing OK posts all
 * six values, and they are written back to "Music" only when the server answers with result 2300,
 * so any other outcome leaves the stored choices unchanged.
 */
package com.alvalix.ui.system;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.util.AppHolder;

import org.apache.http.Header;
import org.json.JSONObject;

public class SystemMusicActivity extends Activity{
	// UI
	private ImageView backBtn;
	private Button okBtn;
	private RadioGroup newMusicView,cuiMusicView,forceMusicView;
	private TextView force_text;
	private WaitDialog waitDialog;
	/**
	 * Holds the current file name and id for each category; starts from the saved values, is
	 * overwritten by the radio listeners, and is posted exactly as it stands when OK is pressed.
	 */
	private String newMusic,cuiMusic,forceMusic,newMusicId,cuiMusicId,forceMusicId;
	/**
	 * sp is the "User" preferences, which supply cafeteriaId; music is the "Music" preferences,
	 * where the tone choices are read and persisted.
	 */
	private SharedPreferences sp,music;
	/**
	 * One player shared by all three groups: each selection releases it and replaces it with a new
	 * one, and onDestroy releases whichever is current.
	 */
	private MediaPlayer mp;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	public RadioButton newRadio1,newRadio2,newRadio3,newRadio4,newRadio5,cuiRadio1,cuiRadio2,cuiRadio3,cuiRadio4,cuiRadio5,cuiRadio6,forceRadio1,forceRadio2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.system_music);
		// An empty player is created up front so the first checked-change listener has an object
		// to release.
		mp =new MediaPlayer();
		waitDialog = new WaitDialog(this);
		sp = getSharedPreferences("User", Context.MODE_PRIVATE);
		music= getSharedPreferences("Music", Context.MODE_PRIVATE);
		newMusic=music.getString("newMusic", "new_order.mp3");
		cuiMusic=music.getString("cuiMusic", "cuidan.mp3");
		forceMusic=music.getString("forceMusic", "systemreceivedorderf.mp3");
		// Ids are kept as strings and parsed with Integer.valueOf in initView; for example, the
		// default "100" ends up checking newRadio1.
		newMusicId=music.getString("newMusicId", "100");
		cuiMusicId=music.getString("cuiMusicId", "200");
		forceMusicId=music.getString("forceMusicId", "300");
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mp != null) {
			mp.release();
		}
	}
	private void initView() {
		force_text=(TextView) findViewById(R.id.force_text);
		okBtn=(Button) findViewById(R.id.system_music_okbtn);
		backBtn=(ImageView) findViewById(R.id.system_music_top_left);
		
		newMusicView=(RadioGroup) findViewById(R.id.system_music_new);
		cuiMusicView=(RadioGroup) findViewById(R.id.system_music_cui);
		forceMusicView=(RadioGroup) findViewById(R.id.system_music_force);
		
		newRadio1=(RadioButton) findViewById(R.id.new_100);
		newRadio2=(RadioButton) findViewById(R.id.new_101);
		newRadio3=(RadioButton) findViewById(R.id.new_102);
		newRadio4=(RadioButton) findViewById(R.id.new_103);
		newRadio5=(RadioButton) findViewById(R.id.new_104);
		
		cuiRadio1=(RadioButton) findViewById(R.id.cui_200);
		cuiRadio2=(RadioButton) findViewById(R.id.cui_201);
		cuiRadio3=(RadioButton) findViewById(R.id.cui_202);
		cuiRadio4=(RadioButton) findViewById(R.id.cui_203);
		cuiRadio5=(RadioButton) findViewById(R.id.cui_204);
		cuiRadio6=(RadioButton) findViewById(R.id.cui_205);
		
		forceRadio1=(RadioButton) findViewById(R.id.force_300);
		forceRadio2=(RadioButton) findViewById(R.id.force_301);
		
		// When this check passes, the force group and its label are hidden, but forceMusic and
		// forceMusicId keep their loaded values and are still posted on OK.
		if(AppHolder.loginType=="11"){
			forceMusicView.setVisibility(View.GONE);
			forceRadio1.setVisibility(View.GONE);
			forceRadio2.setVisibility(View.GONE);
			force_text.setVisibility(View.GONE);
		}
		
		// Maps the saved id to its button, 100 through 104 to newRadio1 through newRadio5 in
		// order; an id outside that range leaves the group unchecked while newMusic still holds
		// the saved name.
		switch (Integer.valueOf(newMusicId)) {
		
		case 100:
			newRadio1.setChecked(true);
			break;
		case 101:
			newRadio2.setChecked(true);
			break;
		case 102:
			newRadio3.setChecked(true);
			break;
		case 103:
			newRadio4.setChecked(true);
			break;
		case 104:
			newRadio5.setChecked(true);
			break;

		default:
			
		}
		// Same mapping for the cui group, 200 through 205 to cuiRadio1 through cuiRadio6.
		switch (Integer.valueOf(cuiMusicId)) {
		
		case 200:
			cuiRadio1.setChecked(true);
			break;
		case 201:
			cuiRadio2.setChecked(true);
			break;
		case 202:
			cuiRadio3.setChecked(true);
			break;
		case 203:
			cuiRadio4.setChecked(true);
			break;
		case 204:
			cuiRadio5.setChecked(true);
			break;
		case 205:
			cuiRadio6.setChecked(true);
			break;
		default:
				
			}
		// Same mapping for the force group, 300 to forceRadio1 and 301 to forceRadio2.
		switch (Integer.valueOf(forceMusicId)) {
		
		case 300:
			forceRadio1.setChecked(true);
			break;
		case 301:
			forceRadio2.setChecked(true);
			break;
		default:
		}
		// Listeners are attached only after the saved choices are checked, so restoring them
		// neither plays a preview nor rewrites the fields.
		initLinstenter();
		
	}
	
	private void initLinstenter() {
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posts the in-memory choices, which differ from the stored ones whenever the user
				// has changed a selection since opening the screen.
				loadDate(newMusic,cuiMusic,forceMusic,newMusicId,cuiMusicId,forceMusicId);
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		newMusicView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The previous preview player is released before the next is created; the name and
				// id pair set in each branch is what OK later posts, e.g. choosing newRadio2 sets
				// "neworderm.mp3" and "101".
				mp.release();
				if(checkedId==newRadio1.getId()){
					newMusic="new_order.mp3";
					newMusicId="100";
					mp=MediaPlayer.create(SystemMusicActivity.this, R.raw.new_order);
				}else if(checkedId==newRadio2.getId()){
					newMusic="neworderm.mp3";
					newMusicId="101";
					mp=MediaPlayer.create(SystemMusicActivity.this, R.raw.neworderm);
				}else if(checkedId==newRadio3.getId()){
					newMusic="new_order2.mp3";
					newMusicId="102";
					mp=MediaPlayer.create(SystemMusicActivity.this, R.raw.neworderm);
				}else if(checkedId==newRadio4.getId()){
					newMusic="new_order3.mp3";
					newMusicId="103";
					mp=MediaPlayer.create(SystemMusicActivity.this, R.raw.neworderm);
				}else if(checkedId==newRadio5.getId()){
					newMusic="new_order4.mp3";
					newMusicId="104";
					mp=MediaPlayer.create(SystemMusicActivity.this, R.raw.neworderm);
				}
				// Starts whichever player the matching branch just created.
				play();
			}
		});
		
		cuiMusicView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mp.release();
				if(checkedId==cuiRadio1.getId()){
					cuiMusic="cuidan.mp3";
					cuiMusicId="200";
					mp=MediaPlayer.create(SystemMusicActivity.this, R.raw.cuidan);
				}else if(checkedId==cuiRadio2.getId()){
					cuiMusic="reminderpossiblem.mp3";
					cuiMusicId="201";
					mp=MediaPlayer.create(SystemMusicActivity.this, R.raw.reminderpossiblem);
				}else if(checkedId==cuiRadio3.getId()){
					cuiMusic="reminderworryf.mp3";
					cuiMusicId="202";
					mp=MediaPlayer.create(SystemMusicActivity.this, R.raw.reminderworryf);
				}else if(checkedId==cuiRadio4.getId()){
					cuiMusic="reminderworrym.mp3";
					cuiMusicId="203";
					mp=MediaPlayer.create(SystemMusicActivity.this, R.raw.reminderworrym);
				}else if(checkedId==cuiRadio5.getId()){
					cuiMusic="reminderfastf.mp3";
					cuiMusicId="204";
					mp=MediaPlayer.create(SystemMusicActivity.this, R.raw.reminderfastf);
				}else if(checkedId==cuiRadio6.getId()){
					cuiMusic="reminderfastm.mp3";
					cuiMusicId="205";
					mp=MediaPlayer.create(SystemMusicActivity.this, R.raw.reminderfastm);
				}
				play();
			}
		});
		
		forceMusicView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mp.release();
				if(checkedId==forceRadio1.getId()){
					forceMusic="systemreceivedorderf.mp3";
					forceMusicId="300";
					mp=MediaPlayer.create(SystemMusicActivity.this, R.raw.systemreceivedorderf);
				}else if(checkedId==forceRadio2.getId()){
					forceMusic="systemreceivedorderm.mp3";
					forceMusicId="301";
					mp=MediaPlayer.create(SystemMusicActivity.this, R.raw.systemreceivedorderm);
				}
				
				play();
			}
		});
	}
	//播放
	public void play() {
        try {
            // An IllegalStateException from start is only logged, so a preview that cannot play
            // does not end the activity.
            mp.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
	// 数据请求
	private void loadDate(final String newTone,final String cuiTone,final String forceTone,final String newBuildId, final String cuiBuildId,final String forceBuildId) {
		String cafeteriaId = sp.getString("cafeteriaId", null);
		RequestParams params = new RequestParams();
		// The whole payload goes in one "data" form field as JSON-style text with single-quoted
		// keys and values, built by concatenation with the values inserted unchanged; cafeteriaId
		// is sent under the userId key.
		params.put("data","{'userId':'"+ cafeteriaId+ "','newBuildId':'"+ newBuildId+ "','cuidanBuildId':'"+ cuiBuildId+ "','newTone':'"+newTone+"'" +
				         ",'cuidanTone':'"+cuiTone+"','forceOrderBuildId':'"+forceBuildId+"','forceOrderTone':'"+forceTone+"'}");
		// Shown before the post; each branch of the response handler dismisses it.
		waitDialog.show();
		mClient.post("http://www.api-server.example/partnerInstall/2313", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String str = new String(responseBody);
						try {
							JSONObject jo = new JSONObject(str);
							String result = jo.optString("result");
							String error = jo.optString("error");

							// Only result 2300 stores the six values and closes the screen; any
							// other result shows the response's error text and keeps the screen
							// open so OK can be pressed again.
							if (result.equals("2300")) {
								waitDialog.dismiss();
								SharedPreferences.Editor e = music.edit();
								e.putString("newMusic", newTone);
								e.putString("cuiMusic", cuiTone);
								e.putString("newMusicId", newBuildId);
								e.putString("cuiMusicId", cuiBuildId);
								e.putString("forceMusic", forceTone);
								e.putString("forceMusicId", forceBuildId);
								// commit writes synchronously, so the next onCreate of this screen
								// reads the new values back.
								e.commit();
								
								 Toast.makeText(getApplicationContext(),
										"设置成功",Toast.LENGTH_SHORT).show();
								finish();
							} else {
								waitDialog.dismiss();

								Toast.makeText(getApplicationContext(),
										error,Toast.LENGTH_SHORT).show();
							}
							

						} catch (Exception e) {
							// Reached when the body cannot be parsed as JSON; nothing is stored.
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"数据解析失败",Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On a network or HTTP failure nothing is stored and the fields keep the
						// user's current picks.
						waitDialog.dismiss();

						Toast.makeText(getApplicationContext(),
								"网络连接失败。请检查网络",Toast.LENGTH_SHORT).show();
					}
				});
	}
}
