/*
 * Loads the stored question-and-answer pairs as JSON from the SECURITY_QUESTIONS preferences. Of
 * the five answer fields, it shows only those whose hint matches a stored question. On submit,
 * each shown field is compared with its stored answer, trimmed and ignoring case. A match clears
 * the task and opens a new lock screen with the change-PIN screen above it. Otherwise a toast
 * appears and the user stays on this screen.
 */
package com.fenletia.piclock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenletia.piclock.R;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.dataprovider.SecurityQuestionsDataProvider;
import com.fenletia.piclock.newpasswordview.ChangePassword;
import com.fenletia.utilities.ExtendedEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * "Forgot password" on the lock screen: asks the security questions that
 * ConfigureSecurityQuestionsActivity stored (the fields whose hint is a stored question) and, when
 * every answer matches, lets the user set a new PIN.
 */
public class SecurityAnswerActivity extends AppCompatActivity implements View.OnClickListener {

    List<SecurityQuestionsDataProvider> data;
    ExtendedEditText[] questions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_questions);
        Utils.langInit(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.pass_forget_password));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing key falls back to "[]", which gives an empty list, so every field is hidden.
        String dataString = getSharedPreferences("SECURITY_QUESTIONS", MODE_PRIVATE).getString("SECURITY_QUESTIONS_DATA", "[]");
        data = new Gson().fromJson(dataString, new TypeToken<ArrayList<SecurityQuestionsDataProvider>>() {
        }.getType());
        questions = new ExtendedEditText[]{findViewById(R.id.question1), findViewById(R.id.question2),
                findViewById(R.id.question3), findViewById(R.id.question4), findViewById(R.id.question5)};
        for (ExtendedEditText question : questions)
            question.setVisibility(storedFor(question) == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.skip).setVisibility(View.GONE);
        findViewById(R.id.spaceBtn).setVisibility(View.GONE);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    /**
     * Matches by hint text, ignoring case; if two stored items share a question, the first one
     * wins, and a field with no match gets null.
     */
    private SecurityQuestionsDataProvider storedFor(ExtendedEditText question) {
        for (SecurityQuestionsDataProvider item : data)
            if (item.getQuestion().equalsIgnoreCase(question.getHint().toString()))
                return item;
        return null;
    }

    @Override
    public void onClick(View view) {
        // Starts false, so with no stored questions the loop never sets it and the submit counts
        // as wrong.
        boolean right = false;
        for (ExtendedEditText question : questions) {
            SecurityQuestionsDataProvider item = storedFor(question);
            if (item != null) {
                right = item.getAnswer().trim().equalsIgnoreCase(String.valueOf(question.getText()).trim());
                // Stops at the first wrong answer, and fields with no stored question are skipped,
                // so they neither pass nor fail; e.g. "Paris " typed against a stored "paris"
                // passes.
                if (!right) break;
            }
        }
        if (!right) {
            Toast.makeText(this, getResources().getString(R.string.wrong_answer), Toast.LENGTH_SHORT).show();
            return;
        }
        // A new lock screen waits under the PIN screen, so it asks for the PIN set there.
        startActivities(new Intent[]{
                new Intent(this, PassWordEntry.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK),
                new Intent(this, ChangePassword.class).putExtra("isFake", false)});
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up just closes this screen without changing the PIN.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
