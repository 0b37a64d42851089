/*
 * Runs the login step: the screen takes a ten-character phone entry and combines it with the
 * device token stored in preferences and the username from the launching intent into a JSON body.
 * A background task sends that body to the login service and reads the reply. From the reply it
 * stores the user ID, the point total, a date and a level derived from the points in the
 * "MY_SHARED_PREF" preferences, and on success it opens LevelActivity. onCreate must run before
 * any click, because it opens the preferences object the task writes to and records the current
 * day as LoginDate. Failures reach the user as toasts posted back to the UI thread.
 */
package test.maxthon.com.quize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends AppCompatActivity {
    /**
     * Holds the phone number entry: its text is checked for exactly ten characters, sent as
     * PhoneNumber and saved under PHONE.
     */
    EditText user_password;
    ImageView submit;
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String Phone = "phoneKey";
    public static final String Name = "namekey";
    /**
     * Opened in onCreate and reused by SendDataToServer from its worker thread, so the task relies
     * on onCreate having assigned it first.
     */
    SharedPreferences sharedpreferences;
    /**
     * Set true only after a reply whose success field is true, then saved as "itflag".
     */
    boolean isflag=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        submit=findViewById(R.id.submit);
        user_password=findViewById(R.id.user_password);
        user_password.requestFocus();
        // This is the same preferences file that SavePreferences and LoadPreferences open, so
        // Tokenid, PHONE, Id, Point, level and LoginDate all live together.
        sharedpreferences = getSharedPreferences("MY_SHARED_PREF",
                Context.MODE_PRIVATE);
        // Read once when the screen starts and captured by the click handler. It defaults to an
        // empty string when no token was stored, so DeviceID is never null in the request.
        final String Deviceid=sharedpreferences.getString("Tokenid", "");
        Date date = new Date(System.currentTimeMillis());
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Records the current day as yyyy-MM-dd under LoginDate each time the screen is created,
        // whether or not the login later succeeds.
        @SuppressLint("SimpleDateFormat") DateFormat df= new SimpleDateFormat("yyyy-MM-dd");
        String prefData = df.format(date);
        editor.putString("LoginDate", prefData);
        editor.apply();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EditText.length() counts characters, so "9876543210" passes while a nine-digit
                // entry shows the toast. The content itself is not checked to be digits.
                if (user_password.length()==10){


                    // The username comes from the launching intent. If the extra is absent the
                    // value is null, and org.json removes a key put with a null value, so UserName
                    // is then left out of the body.
                    final String name=getIntent().getStringExtra("KEY_username");
                    final String Phone= user_password.getText().toString();


                    JSONObject post_dict = new JSONObject();

                    try {
                        post_dict.put("DeviceID", Deviceid);
                        post_dict.put("UserName", name);
                        post_dict.put("PhoneNumber", Phone);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // DeviceID is always a non-null string, so whenever the puts succeed the body
                    // has at least one key and the request is sent.
                    if (post_dict.length() > 0) {
                        Log.d("send", "data1");
                        // The JSON text is passed as the task's only parameter. The request runs
                        // off the UI thread, and this handler continues without waiting for a
                        // reply.
                        new SendDataToServer().execute(String.valueOf(post_dict));

                    }
                    // Saving happens right after the task starts and before any reply arrives, so
                    // the phone number is stored even when the login later fails.
                    SavePreferences("PHONE", user_password.getText().toString());
                    // SavePreferences uses commit, which finishes writing before returning, so
                    // this reload reads back the value just saved and puts the same text into the
                    // field.
                    LoadPreferences();

                }
                else {
                    Toast.makeText(PasswordActivity.this,"Please enter valid phone numbrer",Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    /**
     * Writes one string to "MY_SHARED_PREF" with commit, which blocks until the write completes,
     * unlike the apply calls used elsewhere.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Restores the saved PHONE value into the entry field, or an empty string if nothing was
     * saved.
     */
    private void LoadPreferences() {

        SharedPreferences sharedPreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
        String savedPhone = sharedPreferences.getString("PHONE", "");
        user_password.setText(savedPhone);

    }
    /**
     * Sends the login body and applies the reply. Every preference write, the navigation and all
     * toasts happen inside doInBackground, so onPostExecute has nothing left to do.
     */
    private class SendDataToServer extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // Only the first parameter is read; it is the JSON text built in the click handler.
            String JsonDATA = params[0];
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            String JsonResponse = null;
            try {
                URL url=new URL("http://quiz-server.example/QuizApp/Services.php?Service=Login");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                // The body is written to the request stream as UTF-8 with JSON content headers.
                // Closing the writer completes the body before the response is requested.
                Writer writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                writer.write(JsonDATA);
                writer.close();


                // For an HTTP error status, getInputStream throws, which lands in the IOException
                // handler and shows the connection toast.
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                // Each line is appended with a newline, so the body keeps its line breaks. An
                // empty body returns null without any message to the user.
                while ((line = reader.readLine()) != null) {

                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    return null;
                }
                JsonResponse = buffer.toString();
                Log.i("Responce to server", JsonResponse);




                if (JsonResponse != null) {
                    try {
                        // The expected reply is an object holding a boolean success, a Data array
                        // of objects with a string ID, and a UserPoint array of objects with Point
                        // and CurrentDate. A non-JSON body or a missing success or Data goes to
                        // the JSONException handler below.
                        JSONObject jsonObj = new JSONObject(JsonResponse);
                        Log.i("manage", String.valueOf(jsonObj));
                        boolean Responce_value = jsonObj.getBoolean("success");
                        Log.i("str_value", String.valueOf(Responce_value));
                        JSONArray users = jsonObj.getJSONArray("Data");
                        Log.i("devlog2", String.valueOf(users));


                        // Each Data entry runs the whole sequence below, so with several entries
                        // the last one's values remain and the success branch runs once per entry.
                        // An empty Data array stores nothing and neither navigates nor warns.
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject c = users.getJSONObject(i);
                            String ID = c.getString("ID");
                            Log.i("success", ID);


                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            // ID arrives as a string and is stored as an int, so it must be a
                            // decimal integer string such as "42".
                            editor.putInt("Id",Integer.parseInt(ID));
                            editor.apply();
                            //--------------------------------------user_point
                            try {
                                // This block has its own catch, so a missing UserPoint array or an
                                // unreadable Point is only logged, and the success check below
                                // still runs.
                                JSONArray user_point = jsonObj.getJSONArray("UserPoint");
                                Log.d("userpoint",String.valueOf(user_point));
                                // An empty point list is stored as 0 points and level 1.
                                if (user_point.length() <= 0) {
                                    editor=sharedpreferences.edit();
                                    editor.putInt("Point",Integer.parseInt(String.valueOf(0)));
                                    editor.putInt("level",Integer.parseInt(String.valueOf(1)));
                                    editor.apply();
                                }
                                else {
                                    // With several records, each one overwrites the previous, so
                                    // the last record's Point, CurrentDate and level are what
                                    // remain.
                                    for (int j = 0; j < user_point.length(); j++) {
                                        JSONObject userdata = user_point.getJSONObject(j);
                                        Log.i("status string", String.valueOf(userdata));
                                        Integer Point  = userdata.getInt("Point");
                                        String currentdate  = userdata.getString("CurrentDate");


                                        Log.i("Point of new login", String.valueOf(Point));




                                        // Point and date are applied first. The level is then
                                        // added through the same editor by the band chain and
                                        // applied again.
                                        editor=sharedpreferences.edit();
                                        editor.putInt("Point",Integer.parseInt(String.valueOf(Point)));
                                        editor.putString("currentdate",currentdate);
                                        editor.apply();
                                        /* LEVEL LIST WISE POINT CONDITION*/



                                        if (Point>=0 && Point<10) {
                                            // Levels come from half-open bands, each including its
                                            // lower bound and excluding its upper bound. Band
                                            // widths start at 10 and grow by 10 per level up to
                                            // level 35: Point 45 lies in 30 to 59 and gives level
                                            // 3, and Point 150 gives level 6. A negative Point
                                            // matches no band, so no level is written for that
                                            // record.
                                            editor.putInt("level",Integer.parseInt(String.valueOf(1)));
                                            editor.apply();
                                        } else if (Point>=10 && Point<30) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(2)));
                                            editor.apply();
                                        } else if (Point>=30 && Point<60) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(3)));
                                            editor.apply();
                                        } else if (Point>=60 && Point<100) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(4)));
                                            editor.apply();
                                        }else if (Point>=100 && Point<150) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(5)));
                                            editor.apply();
                                        } else if (Point>=150 && Point<210) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(6)));
                                            editor.apply();
                                        }else if (Point>=210 && Point<280) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(7)));
                                            editor.apply();
                                        } else if (Point>=280 && Point<360) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(8)));
                                            editor.apply();
                                        } else if (Point>=360 && Point<450) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(9)));
                                            editor.apply();
                                        }else if (Point>=450 && Point<550) {
                                            // Example: Point 500 lies in 450 to 549, giving level
                                            // 10.
                                            editor.putInt("level",Integer.parseInt(String.valueOf(10)));
                                            editor.apply();
                                        } else if (Point>=550 && Point<660) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(11)));
                                            editor.apply();
                                        }

                                        else if (Point>=660 && Point<780) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(12)));
                                            editor.apply();
                                        }else if (Point>=780 && Point<910) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(13)));
                                            editor.apply();
                                        } else if (Point>=910 && Point<1050) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(14)));
                                            editor.apply();
                                        } else if (Point>=1050 && Point<1200) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(15)));
                                            editor.apply();
                                        }else if (Point>=1200 && Point<1360) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(16)));
                                            editor.apply();
                                        } else if (Point>=1360 && Point<1530) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(17)));
                                            editor.apply();
                                        }
                                        else if (Point>=1530 && Point<1710) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(18)));
                                            editor.apply();
                                        }else if (Point>=1710 && Point<1900) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(19)));
                                            editor.apply();
                                        } else if (Point>=1900 && Point<2100) {
                                            // Example: Point 2000 lies in 1900 to 2099, giving
                                            // level 20.
                                            editor.putInt("level",Integer.parseInt(String.valueOf(20)));
                                            editor.apply();
                                        }else if (Point>=2100 && Point<2310) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(21)));
                                            editor.apply();
                                        } else if (Point>=2310 && Point<2530) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(22)));
                                            editor.apply();
                                        }

                                        else if (Point>=2530 && Point<2760) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(23)));
                                            editor.apply();
                                        }else if (Point>=2760 && Point<3000) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(24)));
                                            editor.apply();
                                        } else if (Point>=3000 && Point<3250) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(25)));
                                            editor.apply();
                                        }else if (Point>=3250 && Point<3510) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(26)));
                                            editor.apply();
                                        } else if (Point>=3510 && Point<3780) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(27)));
                                            editor.apply();
                                        }
                                        else if (Point>=3780 && Point<4060) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(28)));
                                            editor.apply();
                                        }else if (Point>=4060 && Point<4350) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(29)));
                                            editor.apply();
                                        }else if (Point>=4350 && Point<4650) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(30)));
                                            editor.apply();
                                        }
                                        else if (Point>=4650 && Point<4960) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(31)));
                                            editor.apply();
                                        }else if (Point>=4960 && Point<5280) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(32)));
                                            editor.apply();
                                        }else if (Point>=5280 && Point<5610) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(33)));
                                            editor.apply();
                                        }else if (Point>=5610 && Point<5950) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(34)));
                                            editor.apply();
                                        }else if (Point>=5950 && Point<6300) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(35)));
                                            editor.apply();
                                        }else if (Point>=6300 && Point<6600) {
                                            // Level 36 covers 6300 to 6599. After that the bands
                                            // continue from 6600, for example 7030 to 7409 for
                                            // level 38.
                                            editor.putInt("level",Integer.parseInt(String.valueOf(36)));
                                            editor.apply();
                                        }
                                        else if (Point>=6600 && Point<7030) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(37)));
                                            editor.apply();
                                        }else if (Point>=7030 && Point<7410) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(38)));
                                            editor.apply();
                                        }else if (Point>=7410 && Point<7800) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(39)));
                                            editor.apply();
                                        }else if (Point>=7800 && Point<8200) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(40)));
                                            editor.apply();
                                        }
                                        else if (Point>=8200 && Point<8610) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(41)));
                                            editor.apply();
                                        }else if (Point>=8610 && Point<9030) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(42)));
                                            editor.apply();
                                        }else if (Point>=9030 && Point<9460) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(43)));
                                            editor.apply();
                                        }else if (Point>=9460 && Point<9900) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(44)));
                                            editor.apply();
                                        }else if (Point>=9900 && Point<10350) {
                                            // Example: Point 10000 lies in 9900 to 10349, giving
                                            // level 45.
                                            editor.putInt("level",Integer.parseInt(String.valueOf(45)));
                                            editor.apply();
                                        }
                                        else if (Point>=10350 && Point<10810) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(46)));
                                            editor.apply();
                                        }else if (Point>=10810 && Point<11280) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(47)));
                                            editor.apply();
                                        }else if (Point>=11280 && Point<11760) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(48)));
                                            editor.apply();
                                        }else if (Point>=11760 && Point<12250) {
                                            editor.putInt("level",Integer.parseInt(String.valueOf(49)));
                                            editor.apply();
                                        }else if (Point>=12250) {
                                            // Open-ended top band: 12250 points or more always
                                            // stays at level 50.
                                            editor.putInt("level",Integer.parseInt(String.valueOf(50)));
                                            editor.apply();

                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure in the point block ends up here, including a missing
                                // UserPoint key. Point and level then keep whatever values were
                                // stored before.
                                Log.d("userpoint","login_user");
                                e.printStackTrace();
                            }
                            // The success flag alone decides navigation, independent of whether
                            // the point data was read.
                            if (Responce_value){
                                // LevelActivity is started from the worker thread once per Data
                                // entry whose reply has success true.
                                Intent intent = new Intent(PasswordActivity.this, LevelActivity.class);
                                startActivity(intent);
                                isflag=true;
                                // The flag is written through whichever editor was last assigned
                                // above and persisted as "itflag" alongside the other login
                                // values.
                                editor.putBoolean("itflag", isflag);
                                editor.apply();
                            }
                            else {
                                // Toasts have to be shown on the UI thread, hence runOnUiThread. A
                                // false success uses the same message text as a network failure.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Please check your internet connection " , Toast.LENGTH_LONG).show();
                                    }
                                });

                            }

                        }
                    } catch (final JSONException e) {
                        // The parser's message is logged and also shown to the user in a toast.
                        Log.e("hello", "Json parsing error: " + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(getApplicationContext(),
                                        "Json parsing error: " + e.getMessage(),
                                        Toast.LENGTH_LONG).show();
                            }
                        });

                    }

                } else {
                    // Logs the missing body and shows a toast on the UI thread.
                    Log.e("hello", "Couldn't get json from server.");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Couldn't get json from server. Check LogCat for possible errors!",
                                    Toast.LENGTH_LONG).show();

                        }
                    });

                }

                // Returns the raw reply body to onPostExecute after all the values have been
                // stored.
                return JsonResponse;


            } catch (IOException e) {
                e.printStackTrace();
                // Network failures, including error statuses, are reported through a toast on the
                // UI thread. The task then falls through to return null.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Please check your internet connection " , Toast.LENGTH_LONG).show();
                    }
                });
            } finally {
                // Runs on every exit, including the early null returns, releasing the connection
                // and closing the reader if one was opened.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        // A failure to close the reader is only logged, so it cannot replace the
                        // task's result.
                        Log.e("devlog1", "Error closing stream", e);
                    }
                }


            }

            // Reached only after the IOException handler, so null here means the request or read
            // failed.
            return null;
        }

        @Override
        protected void onPostExecute(String Data) {
            // Nothing is done with the returned body here, because all the reply handling already
            // took place in doInBackground.
            super.onPostExecute(Data);
        }
    }


}
