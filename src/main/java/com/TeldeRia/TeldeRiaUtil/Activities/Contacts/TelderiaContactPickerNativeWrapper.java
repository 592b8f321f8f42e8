package com.TeldeRia.TeldeRiaUtil.Activities.Contacts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

public class TelderiaContactPickerNativeWrapper extends Activity
{
    
    Context context;
    
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        
        context = this;
        
        try{
            Uri contacts = Uri.parse("content://com.android.contacts/data/phones");

            Intent mIntent=new Intent(Intent.ACTION_PICK, contacts); 
            startActivityForResult(mIntent, 1);
        }
        catch (ActivityNotFoundException activityException){
            // Reached only when no activity handles the first pick intent; request code 2 tells
            // onActivityResult to read the legacy "number" column.
            try{
                Uri contacts = Uri.parse("content://contacts/phones");

                Intent mIntent=new Intent(Intent.ACTION_PICK, contacts); 
                startActivityForResult(mIntent, 2);
            }
            catch (ActivityNotFoundException activityException2){
                Toast.makeText(context, "Error launching contact picker", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
        
        
        // Code 1 rows come from ContactsContract data, where the number sits in data1; a non-OK
        // result skips to the final finish() with no result set, so the caller sees
        // RESULT_CANCELED.
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                Uri contactData = data.getData();
                Cursor c = managedQuery(contactData, null, null,
                        null, null);
                if (c.moveToFirst())
                {
      
                    try
                    {
                        int column = c.getColumnIndexOrThrow("data1");
                        String phonenumber = c.getString(column);
                        
                        // One leading 1 is removed whatever the length, so 15551234567 becomes
                        // 5551234567.
                        if (phonenumber.startsWith("1")){
                          phonenumber = phonenumber.substring(1);
                        }
                        
                        Intent i = new Intent();
                        i.putExtra("number", phonenumber);
                        ((Activity) context).setResult(RESULT_OK, i);
                        
                        finish();

                    }
                    catch (Exception e)
                    {
                        // Any failure, such as getColumnIndexOrThrow not finding the column, is
                        // printed and the activity finishes without setting a result.
                        e.printStackTrace();
                        
                        finish();
                    }
                }
            }
        }
        else if (requestCode == 2)
        {
            if (resultCode == RESULT_OK)
            {
                Uri contactData = data.getData();
                Cursor c = managedQuery(contactData, null, null,
                        null, null);
                if (c.moveToFirst())
                {
      
                    try
                    {
                        int column = c.getColumnIndexOrThrow("number");
                        String phonenumber = c.getString(column);
                        
                        if (phonenumber.startsWith("1")){
                          phonenumber = phonenumber.substring(1);
                        }
                        
                        Intent i = new Intent();
                        i.putExtra("number", phonenumber);
                        ((Activity) context).setResult(RESULT_OK, i);
                        
                        finish();

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        
                        finish();
                    }
                }
            }
        }
        // Every path through this method ends here, including a non-OK result, an empty cursor or
        // an unknown request code.
        finish();
    }
}
