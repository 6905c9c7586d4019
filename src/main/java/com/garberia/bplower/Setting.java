/*
 * Edits four decimal timing values and two list choices, storing them in the private Setting
 * preferences file through a shared editor. onCreate reads musicSelect and timeSelect first
 * because addPreferencesFromResource calls the overridden setPreferenceScreen, which builds every
 * summary and listener from those fields. Each listener parses the new value and rejects a bad one
 * by returning false. Accepted values are committed and set isChanged. finish reports RESULT_OK
 * and starts MainService only when at least one value was accepted.
 */
package com.garberia.bplower;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.Toast;

import com.garberia.bplower.dao.MainService;

public class Setting extends PreferenceActivity {
	private EditTextPreference etpExhaleF;
	private EditTextPreference etpInhaleF;
	private EditTextPreference etpExhaleL;
	private EditTextPreference etpInhaleL;
	private ListPreference lpMusic;
	private ListPreference lpExerciseTime;
	private int musicSelect = 0;
	private int timeSelect;
	private boolean isChanged = false;

	private SharedPreferences settings;

	private SharedPreferences.Editor editor;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);

		// Defaults when the keys are absent: music 1, time 20.
		musicSelect = settings.getInt("musicSelect", 1);

		timeSelect = settings.getInt("timeSelect", 20);

		addPreferencesFromResource(R.xml.setting_pref);
		// Created after the screen is built; the listeners use it only on user changes, by which
		// time it is set.
		editor = settings.edit();
	}

	@Override
	public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
		super.setPreferenceScreen(preferenceScreen);

		lpMusic = (ListPreference) preferenceScreen.findPreference("lpMusic");
		// (musicSelect + 2) % 3 maps 1 to 0, 2 to 1 and 0 to 2, so only the first three array
		// entries are indexed.
		lpMusic.setSummary("导引音："
				+ getResources().getStringArray(R.array.musicSelect)[(musicSelect + 2) % 3]);
		lpMusic.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// newValue is the chosen entry value as a string; a non-numeric one throws here,
				// outside any catch.
				Integer index = Integer.valueOf(newValue.toString());
				preference.setSummary("导引音："
						+ getResources().getStringArray(R.array.musicSelect)[(index + 2) % 3]);
				isChanged = true;
				editor.putInt("musicSelect", index).commit();
				return true;
			}
		});

		lpExerciseTime = (ListPreference) preferenceScreen
				.findPreference("lpExerciseTime");
		String s;
		// Zero is shown as the off text, and any other value is shown as minutes, e.g. 20 appears
		// with the minutes suffix.
		if (timeSelect != 0)
			s = "时间：" + timeSelect + " 分钟";
		else
			s = "时间：关闭";

		lpExerciseTime.setSummary(s);
		lpExerciseTime
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						Integer index = Integer.valueOf(newValue.toString());
						String s;
						if (index != 0)
							s = "时间：" + index + " 分钟";
						else
							s = "时间：关闭";
						preference.setSummary(s);
						isChanged = true;
						editor.putInt("timeSelect", index).commit();
						return true;
					}
				});

		etpExhaleF = (EditTextPreference) preferenceScreen
				.findPreference("etpExhaleF");
		// Numeric decimal keyboard and a 4-character cap, which is enough for values like 12.5 or
		// 20.0.
		etpExhaleF.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		etpExhaleF.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });

		// The shown value comes from the Setting file, with 3.0 as the default.
		float ef = settings.getFloat("exhaleF", 3.0f);
		etpExhaleF.setSummary("呼气：" + ef + " 秒");
		etpExhaleF.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				float ef;
				try {
					// Float.valueOf throws NumberFormatException for empty or non-numeric text. An
					// out-of-range value is turned into the same exception, so one catch shows the
					// toast, and returning false keeps the old value.
					ef = Float.valueOf(newValue.toString());

					// The accepted range is 2.5 to 4.0 inclusive; 2.4 or 4.1 is rejected.
					if (ef < 2.5f || ef > 4.0f)
						throw new NumberFormatException();

					isChanged = true;
					editor.putFloat("exhaleF", ef).commit();
					preference.setSummary("呼气：" + ef + " 秒");

				} catch (NumberFormatException e) {
					Toast.makeText(Setting.this, "请输入正确的开始呼气速度 2.5～4.0秒！", Toast.LENGTH_LONG).show();
					return false;
				}
				return true;
			}
		});

		etpInhaleF = (EditTextPreference) preferenceScreen
				.findPreference("etpInhaleF");
		etpInhaleF.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		etpInhaleF.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });

		// Default 1.5.
		float inf = settings.getFloat("inhaleF", 1.5f);
		etpInhaleF.setSummary("吸气：" + inf + " 秒");
		etpInhaleF.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				float inf;
				try {

					inf = Float.valueOf(newValue.toString());

					// Same checks as above, with a range of 0.7 to 2.0 inclusive.
					if (inf < 0.7f || inf > 2.0f)
						throw new NumberFormatException();

					isChanged = true;
					editor.putFloat("inhaleF", inf).commit();
					preference.setSummary("吸气：" + inf + " 秒");

				} catch (NumberFormatException e) {
					Toast.makeText(Setting.this, "请输入正确的开始吸气速度 0.7～2.0秒！", Toast.LENGTH_LONG).show();
					return false;
				}
				return true;
			}
		});

		etpExhaleL = (EditTextPreference) preferenceScreen
				.findPreference("etpExhaleL");
		etpExhaleL.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		etpExhaleL.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });

		// Default 6.5; the accepted range below is 5.0 to 20.0.
		float el = settings.getFloat("exhaleL", 6.5f);
		etpExhaleL.setSummary("呼气：" + el + " 秒");
		etpExhaleL.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				float el;
				try {
					el = Float.valueOf(newValue.toString());

					if (el < 5.0f || el > 20.0f)
						throw new NumberFormatException();

					isChanged = true;
					editor.putFloat("exhaleL", el).commit();
					preference.setSummary("呼气：" + el + " 秒");

				} catch (NumberFormatException e) {
					Toast.makeText(Setting.this, "请输入正确的目标呼气速度 5.0～20.0秒！", Toast.LENGTH_LONG).show();
					return false;
				}
				return true;
			}
		});

		etpInhaleL = (EditTextPreference) preferenceScreen
				.findPreference("etpInhaleL");
		etpInhaleL.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		etpInhaleL.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });

		// Default 3.5; the accepted range below is 3.0 to 10.0.
		float inl = settings.getFloat("inhaleL", 3.5f);
		etpInhaleL.setSummary("吸气：" + inl + " 秒");
		etpInhaleL.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				float inl;
				try {
					inl = Float.valueOf(newValue.toString());

					if (inl < 3.0f || inl > 10.0f)
						throw new NumberFormatException();

					isChanged = true;
					editor.putFloat("inhaleL", inl).commit();
					preference.setSummary("吸气：" + inl + " 秒");

				} catch (NumberFormatException e) {
					Toast.makeText(Setting.this, "请输入正确的目标吸气速度 3.0～10.0秒！", Toast.LENGTH_LONG).show();
					return false;
				}
				return true;
			}
		});
	}

	@Override
	public void finish() {
		// isChanged is set by any accepted change, even one that re-enters the same value.
		if (isChanged) {
			setResult(RESULT_OK);
			// MainService starts only after an accepted change; otherwise the caller gets
			// RESULT_CANCELED.
			startService(new Intent(this, MainService.class));
		} else
			setResult(RESULT_CANCELED);
		super.finish();
	}

}
