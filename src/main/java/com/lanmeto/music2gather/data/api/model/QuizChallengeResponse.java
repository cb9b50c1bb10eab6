/*
 * Reads a quiz challenge: the challenger under "challenger" and the quizzes to play. An absent
 * quiz list reads as a new empty list.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QuizChallengeResponse extends Response {

    @SerializedName("challenger")
    private JSON.QuizRival user;

    @SerializedName("quizzes")
    private List<JSON.Quiz> quizzes;

    @NonNull
    public JSON.QuizRival getUser() {
        return user;
    }

    @NonNull
    public List<JSON.Quiz> getQuizzes() {
        return Optional.ofNullable(quizzes)
                .orElse(new ArrayList<>());
    }
}
