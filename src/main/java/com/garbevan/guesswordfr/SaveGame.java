/*
 * Saves game progress as JSON text of the form {"dataValues":{...}} and restores it, reading and
 * writing each value through Constant. createJson fills the shared dataValues map and builds the
 * text, and getBytes encodes that text. RecreateLevels compares the incoming level with the stored
 * one. It applies the progress through loadFromJson at once, or only after the player confirms in
 * a dialog when the new level would be lower.
 */
package com.garbevan.guesswordfr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveGame {
	/**
	 * Staging map rebuilt on every createJson call, which clears it first. It holds Integer values
	 * only, so last_id, a long, bypasses it.
	 */
	Map<String, Integer> dataValues = new HashMap<String, Integer>();

	/**
	 * Plays the click only when Constant.GetSounded reports sound enabled; otherwise it does
	 * nothing.
	 */
	private void playSound(Integer ID, Context context) {
		if (!Constant.GetSounded(context)) {
			return;
		}
		CustomSoundPool.playSound(ID);
	}

	public void RecreateLevels(byte [] json, Context context) {

		if (json == null) {
			return;
		}
		// Decodes with the platform default charset, the same one getBytes encodes with.
		String res=new String(json);

		int newLevel = ReadLevelFromJson(res);
		int oldLevel= Constant.GetLevel(context);
		// An equal level applies without asking: with a stored 5, an incoming 5 loads directly and
		// an incoming 3 opens the dialog. Unreadable text counts as level 0, so it reaches the
		// dialog whenever the stored level is above 0.
		if (newLevel >= oldLevel) {
			loadFromJson(new String(json), context);
		} else {
			ShowConflictMessage(oldLevel, newLevel, new String(json), context);
		}

	}


	/**
	 * Same decision as the byte overload, but with no null guard. A null string reads as level 0,
	 * and loadFromJson then ignores it.
	 */
	public void RecreateLevels(String json,Context context) {
		int newLevel = ReadLevelFromJson(json);
		int oldLevel= Constant.GetLevel(context);
		if (newLevel >= oldLevel) {
			loadFromJson(json, context);
		} else {
			ShowConflictMessage(oldLevel, newLevel, json, context);
		}

	}

	/**
	 * The confirm button applies json, while the cancel button only closes the dialog. Each view
	 * is set up only if the layout contains it.
	 */
	public void ShowConflictMessage(int oldLevel, int newLevel, final String json, final Context context) {
		final Dialog dialog = new Dialog(context, R.style.cust_dialog_promo);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_saveconflict);

		AutoResizeTextView autoResizeTextViewNom = (AutoResizeTextView) dialog.findViewById(R.id.dialog_saveconflict_text);
		if (autoResizeTextViewNom!=null) {
			autoResizeTextViewNom.setTextSizeFull(20, Constant.startDensity);
			autoResizeTextViewNom.setTextAutoSize("Votre niveau actuel est " + oldLevel + " . Vous pouvez restaurer l'état avec le niveau " + newLevel + " . Aimeriez-vous accepter cette modification ?");
		}
		AutoResizeTextView dialog_saveconflict_save = (AutoResizeTextView) dialog.findViewById(R.id.dialog_saveconflict_save);
		if (dialog_saveconflict_save!=null) {
			dialog_saveconflict_save.setTextSizeFull(20,Constant.startDensity);
			dialog_saveconflict_save.setTextAutoSize("Confirmez les modifications");
			dialog_saveconflict_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(R.raw.button_click, context);
					loadFromJson(json, context);
					dialog.dismiss();
				}
			});
		}
		AutoResizeTextView dialog_saveconflict_cancel = (AutoResizeTextView) dialog.findViewById(R.id.dialog_saveconflict_cancel);
		if (dialog_saveconflict_cancel!=null) {
			dialog_saveconflict_cancel.setTextSizeFull(20,Constant.startDensity);
			dialog_saveconflict_cancel.setTextAutoSize("Fermer");
			dialog_saveconflict_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(R.raw.button_click, context);
					dialog.dismiss();
				}
			});
		}

		dialog.show();


	}

	/**
	 * Writes each recognised key through its Constant setter. Unknown keys are skipped, and absent
	 * keys leave stored values as they were. Values are applied as they are read, so if a later
	 * one fails to parse, the earlier ones stay written and no toast appears.
	 */
	public void loadFromJson(String json, Context context) {
		if (json== null || json.trim().equals("")) {
			return;
		}

		try {
			JSONObject obj = new JSONObject(json);
			JSONObject values = obj.getJSONObject("dataValues");
			Iterator<String> iter = values.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				if (key.equals("withoutlife"))
					Constant.SetAchivWithoutLife(context, values.getInt("withoutlife"));
				if (key.equals("firstass"))
					Constant.SetAchivFirstAss(context, values.getInt("firstass"));
				if (key.equals("use50"))
					Constant.SetAchivUse50(context, values.getInt("use50"));
				if (key.equals("thousandwords"))
					Constant.SetAchiv1000Words(context, values.getInt("thousandwords"));
				if (key.equals("rating"))
					Constant.SetRatingMoney(context, values.getInt("rating"));
				if (key.equals("level"))
					Constant.SetLevel(context, values.getInt("level"));
				if (key.equals("coins"))
					Constant.SetCoinsCount(context, values.getInt("coins"));
				if (key.equals("last_id"))
					Constant.SetLastId(context, values.getLong("last_id"));

			}

			// Reached only when every key was applied without an exception.
			Toast.makeText(context, "Progression restaurées avec succès", Toast.LENGTH_SHORT).show();

		} catch (JSONException e) {
			return;
		} catch (NumberFormatException e) {
			return;
		}

	}
	/**
	 * Returns the inner level value, or 0 for null, blank or malformed text, a missing dataValues
	 * object, a missing level key or a non-numeric level.
	 */
	public int ReadLevelFromJson(String json) {
		if (json==null ||  json.trim().equals(""))
			return 0;
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject values = obj.getJSONObject("dataValues");

			Iterator<String> iter = values.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				if (key.equals("level"))
					return values.getInt("level");
			}

			return 0;
		} catch (JSONException e) {
			return 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}



	public byte[] getBytes(Context context) {
        String json = createJson(context);
        // Encodes with the platform default charset, matching the decoding in the byte-array
        // RecreateLevels.
        return json.getBytes();
    }

    public String createJson(Context context) {

        dataValues.clear();
		int withoutlife = Constant.GetAchivWithoutLife(context);
		int firstass = Constant.GetAchivFirstAss(context);
		int use50 = Constant.GetAchivUse50(context);
		int thousandwords = Constant.GetAchiv1000Words(context);
		int rating = Constant.GetRatingMoney(context);
		int level = Constant.GetLevel(context);
		int coins = Constant.GetCoinsCount(context);
		long last_id = Constant.GetLastId(context);

		dataValues.put("withoutlife", withoutlife);
		dataValues.put("firstass", firstass);
		dataValues.put("use50", use50);
		dataValues.put("thousandwords", thousandwords);
		dataValues.put("rating", rating);
		dataValues.put("level", level);
		dataValues.put("coins", coins);

		try {
			JSONObject json = new JSONObject();
			JSONObject prefs = new JSONObject();
			Iterator<String> iterator = dataValues.keySet().iterator();

			while (iterator.hasNext()) {
				String key = iterator.next();

				Object o = dataValues.get(key);

				prefs.put(key, o);
			}
			// Added directly because the map holds only Integer values. The result is
			// {"dataValues":{...,"last_id":n}}.
			prefs.put("last_id", last_id);
			json.put("dataValues", prefs);
			return json.toString();
		} catch (JSONException ex) {
			return null;
		}
	}
}
