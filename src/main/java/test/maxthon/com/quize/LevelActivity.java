/*
 * Shows the player's level on its own screen: onCreate reads the int "level" from the private
 * MY_SHARED_PREF preferences and formats it through the R.string.level resource, so a missing
 * level displays as 1.
 */
package test.maxthon.com.quize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class LevelActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        SharedPreferences sharedpreferences = getSharedPreferences("MY_SHARED_PREF",
                Context.MODE_PRIVATE);
        TextView level = findViewById(R.id.level);
        level.setText(getString(R.string.level, sharedpreferences.getInt("level", 1)));
    }
}
