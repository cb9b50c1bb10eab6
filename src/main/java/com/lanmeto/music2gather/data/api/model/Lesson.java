/*
 * Models one lesson as Gson parses it: the lesson number, explain text, length, a free-trial flag
 * and lists of slides, interrupts, subtitles and questions. Nested Interrupt, Question and Answer
 * types hold the per-item data, and their getters mostly replace missing strings and lists with
 * empty ones. A lesson passes between screens as a Parcelable inside a Bundle under the key
 * "lesson". Only the lesson number and explain text are written to the Parcel, so length,
 * free_trial and every list come back as defaults after that round trip.
 */
package com.lanmeto.music2gather.data.api.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.lanmeto.music2gather.options.InterruptType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Lesson implements Parcelable {
    /**
     * Rebuilds a Lesson through the Parcel constructor, so it gets the same two fields that
     * writeToParcel writes.
     */
    public static final Creator<Lesson> CREATOR = new Creator<Lesson>() {
        @Override
        @NonNull
        public Lesson createFromParcel(@NonNull Parcel source) {
            return new Lesson(source);
        }

        @Override
        @NonNull
        public Lesson[] newArray(int size) {
            return new Lesson[size];
        }
    };

    /**
     * Wraps this lesson in a new Bundle under "lesson", the key fromBundle reads back.
     */
    @NonNull
    public Bundle asBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("lesson", this);
        return bundle;
    }

    /**
     * Returns null when the bundle holds nothing under "lesson".
     */
    @Nullable
    public static Lesson fromBundle(@NonNull Bundle bundle) {
        return bundle.getParcelable("lesson");
    }

    /**
     * Reads in the same order writeToParcel writes (int, then string); changing one side without
     * the other mixes up the values.
     */
    protected Lesson(@NonNull Parcel in) {
        lesson = in.readInt();
        explain = in.readString();
    }

    @SerializedName("free_trial")
    private boolean free_trial;

    @SerializedName("length")
    private int length;

    @SerializedName("lesson")
    private int lesson;

    private String explain;

    private List<Slide> sliders;

    private List<Interrupt> interrupts;

    private List<Subtitle> subtitles;

    private List<Question> questions;

    public int getLength() {
        return length;
    }

    public int getLesson() {
        return lesson;
    }

    public void setExplain(@NonNull String value) {
        explain = value;
    }

    @NonNull
    public String getExplain() {
        // A missing explain is replaced by "" and stored, so later calls return that same empty
        // string.
        if (explain == null) explain = "";
        return explain;
    }

    @NonNull
    public List<Interrupt> getInterrupts() {
        if (interrupts == null) interrupts = new ArrayList<>();
        // Subtracting lhs from rhs orders by from, largest first: interrupts at 10 and 30 come
        // back as 30, then 10.
        Collections.sort(interrupts, (lhs, rhs) -> rhs.from - lhs.from);
        return interrupts;
    }

    @NonNull
    public List<Slide> getSliders() {
        if (sliders == null) {
            sliders = new ArrayList<>();
        }
        return sliders;
    }

    /**
     * Unlike the other list getters, this returns the raw field, which is null when the JSON had
     * no subtitles.
     */
    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    @NonNull
    public List<Question> getQuestions() {
        // When questions is null this hands back a new empty list each time, so items added to it
        // are not kept.
        return Optional.ofNullable(questions)
                .orElse(new ArrayList<>());
    }

    /**
     * Gives one entry per question in the same order; a question with no img_path adds "" rather
     * than being skipped.
     */
    @NonNull
    public List<String> getQuestionImageLinks() {
        List<String> list = new ArrayList<>();
        for (Question question : getQuestions()) {
            String link = question.getImagePath();
            list.add(link);
        }
        return list;
    }

    public boolean isFreeTrial() {
        return free_trial;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The write order (int, then string) must match the Parcel constructor.
        dest.writeInt(this.lesson);
        dest.writeString(explain);
    }

    /**
     * One pause point in the lesson, starting at from, whose type string picks audio, video or
     * question content.
     */
    public static final class Interrupt {
        private int from;

        private String type;

        private String url_link;

        @SerializedName("question_order")
        private int questionIndex;

        @SerializedName("subtitles")
        private List<Subtitle> subtitles;

        @SerializedName("sliders")
        private List<Slide> slides;

        public int getFrom() {
            return from;
        }

        public void setLink(@NonNull String link) {
            url_link = link;
        }

        @NonNull
        public InterruptType getType() {
            if ("audio".equals(type)) return InterruptType.AUDIO;
            if ("video".equals(type)) return InterruptType.VIDEO;
            if ("question".equals(type)) return InterruptType.QUESTION;
            return InterruptType.UNKNOWN;
        }

        public boolean isVideo() { return getType() == InterruptType.VIDEO; }

        public boolean isAudio() { return getType() == InterruptType.AUDIO; }

        public boolean isQuestion() { return getType().isQuestion(); }

        @NonNull
        public List<Slide> getSlides() {
            return Optional.ofNullable(slides).orElse(new ArrayList<>());
        }

        @Nullable
        public Slide getSlide(int i) {
            List<Slide> slides = getSlides();
            if (i < 0 || i >= slides.size()) {
                return null;
            }
            return slides.get(i);
        }

        @NonNull
        public List<Subtitle> getSubtitles() {
            return Optional.ofNullable(subtitles).orElse(new ArrayList<>());
        }

        public boolean hsaSlidesOrSubtitles() {
            return !getSlides().isEmpty() || hasSubtitles();
        }

        public boolean hasSubtitles() {
            return !getSubtitles().isEmpty();
        }

        /**
         * question_order arrives counting from 1; subtracting 1 gives a list index, so an order of
         * 3 becomes 2, and a missing value (0) becomes -1.
         */
        public int getQuestionIndex() {
            return questionIndex - 1;
        }

        @NonNull
        public String getLink() {
            return Optional.ofNullable(url_link).orElse("");
        }

        @Override
        public String toString() {
            return "[Interrupt] "
                    + "type:" + type + "\n"
                    + " url:" + url_link + "\n"
                    + " from:" + from;

        }
    }

    public static final class Question {

        private String title;

        @SerializedName("img_path")
        private String imagePath;

        private List<Answer> answers;

        @NonNull
        public String getTitle() {
            return Optional.ofNullable(title).orElse("");
        }

        @NonNull
        public String getImagePath() {
            return Optional.ofNullable(imagePath).orElse("");
        }

        public void setImagePath(@NonNull String path) {
            imagePath = path;
        }

        @NonNull
        public List<Answer> getAnswers() {
            return Optional.ofNullable(answers).orElse(new ArrayList<>());
        }

        /**
         * Returns the first answer flagged correct, or null if none is flagged.
         */
        @Nullable
        public Answer getCorrectAnswer() {
            for (Answer answer : getAnswers()) {
                if (answer.isCorrect()) return answer;
            }
            return null;
        }

        /**
         * Same search as getCorrectAnswer but gives the position, with -1 when no answer is
         * flagged correct.
         */
        public int getCorrectAnswerIndex() {
            for (int i = 0; i < getAnswers().size(); i++) {
                if (getAnswers().get(i).isCorrect()) {
                    return i;
                }
            }
            return -1;
        }
    }

    public static final class Answer {

        private String option;

        private String answer;

        private boolean correct;

        @NonNull
        public String getAnswer() {
            return Optional.ofNullable(answer).orElse("");
        }

        public boolean isCorrect() {
            return correct;
        }
    }
}
