package com.fenletia.piclock.dataprovider;

/**
 * One answered security question. Stored with Gson as a JSON list, so the field names are the
 * stored keys.
 */
public class SecurityQuestionsDataProvider {

    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
