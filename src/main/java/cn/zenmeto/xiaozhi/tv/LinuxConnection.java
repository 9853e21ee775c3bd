/*
 * Probes the device by running one shell command and counting any line on its standard output as
 * success, while an exception or empty output yields false.
 */
package cn.zenmeto.xiaozhi.tv;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class LinuxConnection {
    // Runs the command through "sh -c" and reports whether it printed at least one line.
    public static boolean checkConnection(String execution){
        Process process = null;
        boolean stat=true;
        Log.d(LinuxConnection.class.getName(),"Execute the shell statement:"+execution);
        try {
            String value = null;
            process = Runtime.getRuntime().exec(new String[] { "sh", "-c", execution });
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Only the first stdout line is read, and it blocks until that line or end of stream,
            // so output sent only to stderr counts as failure.
            value = reader.readLine();

            if(value != null)
            {
                stat = true;
            }else{
                stat = false;
            }

        } catch(Exception e) {
            stat=false;
            Log.d(LinuxConnection.class.getName(),"Execute the shell statement:"+execution+",Error message for:"+e);
        } finally {
            if( process != null ){
                // Runs in every case, even after an exception, and kills the child once its first
                // line has been read.
                process.destroy();
            }
        }
        return stat;
    }
}
