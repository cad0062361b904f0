/*
 * Runs upgrade SQL from the asset files update_db/db_<v>.txt for each version v after oldVer up to
 * newVer, so going from 7 to 9 reads db_8 and db_9. A file that is blank or fails to read is
 * skipped.
 */
package com.zalvitec.mobile.messenger.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalvitec.mobile.utils.AssetUtils;

import org.apache.commons.lang.StringUtils;

public class DatabaseUpdater {
	
	public static void applyUpdates(Context ctx, SQLiteDatabase db, int oldVer, int newVer){
		for(int v = oldVer+1; v<newVer+1; v++){
			try {
				String updates = AssetUtils.readAssetFile(ctx, "update_db/db_" + v + ".txt");
				if (!StringUtils.isBlank(updates)) {
					DatabaseUpdater.executeStatements(db, updates);
				}
			} catch (Exception ex){
			}
		}
	}
	
	private static void executeStatements(SQLiteDatabase db, String stmts){
		if(!StringUtils.isBlank(stmts)){
			// Splitting on every ';' means no script statement may contain ';' itself; each piece
			// runs on its own, and a failing one is skipped.
			String[] list = stmts.split(";");
			for(int i=0; i<list.length; i++){
				try {
					db.execSQL(list[i]);
				} catch (Exception ex){
					// ignore
				}
			}
		}
	}
}
