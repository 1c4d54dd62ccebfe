package com.zalvidor.emdk.mxframework.accessmngr;

import android.content.Context;
import android.util.Log;

import com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Runs setprop by writing the command into a script in the app's files directory and having the
 * privileged command runner execute it with sh.
 */
public class ReducedSettingsWriter {
	
	private static IPrivilegedCommandRunner commandRunner;
	private Context context;

	/**
	 * commandRunner is static, so the runner given to the latest instance is used by all.
	 */
	ReducedSettingsWriter(Context context, IPrivilegedCommandRunner command){
		this.context = context;
		commandRunner = command;
	}
	
	public void runSetprop(String setPropKey, String value){
/**
 * 	delete the reducedSettings file in the app's files directory
	create the reducedSettings file again
	write setprop <arg> <value> command to reducedSettings file
	run "/system/bin/sh reducedSettings" through the privileged command runner
 */
		
		String filePath = "reducedSettings";
		// Quoting keeps a key or value containing spaces or shell characters as a single argument.
		String setprop = "setprop "+ shellQuote(setPropKey)+" "+shellQuote(value)+"\n";
		
		//delete and create reducedSettings file
		File file=null;
		try {
			filePath = context.getFilesDir().getAbsolutePath() + "/reducedSettings";
			file = new File(filePath);
			file.delete();
			file.createNewFile();
			FileWriter writer = new FileWriter(file);
			if(MxAccessMngrCSPService.DEBUG)Log.i("MxAccessMngrCSPService" ,setprop);
			writer.write(setprop);
			writer.flush();
			writer.close();
		}catch( IOException ex){
			Log.e("MxAccessMngrCSPService", "reducedSettings IOEception exception!", ex);
		}
		
		try{
			if(commandRunner != null){
				// Runs even when writing the script above failed.
				int id = commandRunner.execute("/system/bin/sh " + filePath);
		
				// Waits up to 5000 ms for the command, and a return of -1 is logged as a timeout.
				int ret = commandRunner.exit(id, 5000);
				if(-1 == ret) Log.e("MxAccessMngrCSPService", "readOutput Timed Out");

			}else{
				if(MxAccessMngrCSPService.DEBUG) Log.e("MxAccessMngrCSPService",  "mPrivilegedCommandRunner is null!");
			}
	
		}catch ( Exception e) {
			Log.e("MxAccessMngrCSPService", "reducedSettings mPrivilegedCommandRunner exception!", e);
		}
	}

	// wraps an argument in single quotes so the shell treats it as one literal word
	private static String shellQuote(String argument){
		// Each embedded quote becomes '\'' (close, escaped quote, reopen), so it's becomes
		// 'it'\''s'. A null argument becomes 'null'.
		return "'" + String.valueOf(argument).replace("'", "'\\''") + "'";
	}

}
