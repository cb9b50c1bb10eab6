/*
 * Shows one multiple-choice review question with up to four radio answers, as handed in by
 * LessonPresenter through setQuestion. The fragment registers with the presenter in onResume and
 * drops itself in onPause, so the presenter reaches it only while it is resumed. Tapping an answer
 * marks the correct answer in red and shows a correct or wrong toast, once per question. A
 * ReviewOP of type 1 on the bus moves the presenter's question index forward, stopping at the last
 * question.
 */
package com.lanmeto.music2gather.fragments.b1.lesson;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CourseDetailActivity;
import com.lanmeto.music2gather.controller.LessonPresenter;
import com.lanmeto.music2gather.data.api.model.Lesson;
import com.lanmeto.music2gather.data.event.ReviewOP;
import com.lanmeto.music2gather.fragments.b1.AbstractLessonFragment;
import com.lanmeto.music2gather.helper.QuickToast;
import com.lanmeto.music2gather.ui.LinkTextView;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class LessonReviewFragment extends AbstractLessonFragment
{
    @BindView(R.id.question) LinkTextView questionTextView;
    @BindView(R.id.radio_group) RadioGroup radioGroup;
    @BindView(R.id.answer_1) RadioButton answer1;
    @BindView(R.id.answer_2) RadioButton answer2;
    @BindView(R.id.answer_3) RadioButton answer3;
    @BindView(R.id.answer_4) RadioButton answer4;
    @BindColor(R.color.key_red) int keyRed;
    @BindColor(R.color.grey_64) int grey64;
    /**
     * The question on screen, used by checkAnswer; it stays null until setQuestion runs with a
     * presenter present.
     */
    @Nullable private Lesson.Question question;

    @NonNull
    public static LessonReviewFragment newInstance()
    {
        return new LessonReviewFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_lesson_review, container, false);
        ButterKnife.bind(this, view);
        // Only ReviewOP events with type 1 are handled, and only while a presenter exists.
        // bindToLifecycle ends the subscription with the fragment, and the handler runs on the
        // main thread.
        getRxBus().subscribe(ReviewOP.class)
                .filter(op -> 1 == op.type)
                .map(op -> getPresenter())
                .filter(presenter -> presenter != null)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(presenter -> {
                    // When the presenter is interrupted by a question, the index is left alone.
                    // Otherwise it stops at the last index: with 5 questions, index 3 goes to 4,
                    // and index 4 stays because 4 < 4 is false.
                    if (!presenter.isInterruptedByQuestion())
                    {
                        int index = presenter.getQuestionIndex();
                        if (index < presenter.getQuestionQty() - 1) {
                            presenter.setQuestionIndex(index + 1);
                        }
                    }
                });
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LessonPresenter presenter = getPresenter();
        if (presenter != null) {
            // Paired with dropView in onPause, so the presenter only drives this view between
            // resume and pause.
            presenter.takeView(this);
        }
    }

    @Override
    public void onPause()
    {
        LessonPresenter presenter = getPresenter();
        if (presenter != null) {
            // The view is dropped before super.onPause, so the presenter stops using it before the
            // base class pauses.
            presenter.dropView(this);
        }
        super.onPause();
    }

    @OnClick(R.id.answer_1)
    void onClickAnswer1()
    {
        // Each button passes its zero-based position, which checkAnswer compares with
        // getCorrectAnswerIndex.
        checkAnswer(0);
    }

    @OnClick(R.id.answer_2)
    void onClickAnswer2()
    {
        checkAnswer(1);
    }

    @OnClick(R.id.answer_3)
    void onClickAnswer3()
    {
        checkAnswer(2);
    }

    @OnClick(R.id.answer_4)
    void onClickAnswer4()
    {
        checkAnswer(3);
    }

    @UiThread
    @Override
    public void setQuestion(@Nullable Lesson.Question question, int questionIndex, int questionCount)
    {
        LessonPresenter presenter = getPresenter();
        if (presenter == null) {
            // Without a presenter, nothing changes, including the stored question and the colours
            // of a previous answer.
            return;
        }
        this.question = question;
        // Resets the checked state and turns every answer back to grey, so the red mark from the
        // last question does not carry over.
        clearCheckAnswer();
        if (question != null)
        {
            questionTextView.setTextViewHTML(question.getTitle());
            radioGroup.setVisibility(View.VISIBLE);

            List<Lesson.Answer> answers = question.getAnswers();
            // Hides the buttons beyond the answer count. For example, with 3 answers answer_1 to
            // answer_3 show and answer_4 is gone.
            setAnswers(answers.size());
            for (int i = 0; i < answers.size(); i++) {
                setAnswer(i, answers.get(i));
            }
        }
        else {
            // A null question empties the title and hides the whole answer group.
            questionTextView.setText(null);
            radioGroup.setVisibility(View.GONE);
        }

        // The cast requires the host activity to be a CourseDetailActivity.
        CourseDetailActivity activity = (CourseDetailActivity) getActivity();
        // Only the last question can read "finish", and only when not interrupted. For example,
        // index 4 of 5 shows the finish text, and index 3 of 5 shows next.
        if (questionIndex == questionCount - 1)
        {
            if (getPresenter().isInterruptedByQuestion())
            {
                activity.setNextButtonText(getString(R.string.question_next));
            }
            else {
                activity.setNextButtonText(getString(R.string.question_finish));
            }
        }
        else {
            activity.setNextButtonText(getString(R.string.question_next));
        }
    }

    @UiThread
    private void setAnswers(int qty)
    {
        // Ordered to match the answer indices 0 to 3.
        RadioButton[] buttons = new RadioButton[]{
                answer1,
                answer2,
                answer3,
                answer4,
        };
        for (int i = 0; i < buttons.length; i++)
        {
            RadioButton button = buttons[i];
            if (i < qty) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }
        // Enabling the group marks the new question as not yet answered, which checkAnswer relies
        // on.
        radioGroup.setEnabled(true);
    }

    @UiThread
    private void setAnswer(int index, @NonNull Lesson.Answer answer)
    {
        // Any index other than 0, 1 or 2 writes into answer4.
        if (index == 0) {
            answer1.setText(answer.getAnswer());
        }
        else if (index == 1) {
            answer2.setText(answer.getAnswer());
        }
        else if (index == 2) {
            answer3.setText(answer.getAnswer());
        }
        else {
            answer4.setText(answer.getAnswer());
        }
    }

    private void clearCheckAnswer()
    {
        radioGroup.clearCheck();
        answer1.setTextColor(grey64);
        answer2.setTextColor(grey64);
        answer3.setTextColor(grey64);
        answer4.setTextColor(grey64);
    }

    private void checkAnswer(int index)
    {
        // A tap is ignored when there is no question, or when the group is disabled because this
        // question was already answered.
        if (question == null || !radioGroup.isEnabled()) {
            return;
        }
        // Disabling the group first means later taps on the same question return early and show no
        // second toast.
        radioGroup.setEnabled(false);
        int correctIndex = question.getCorrectAnswerIndex();
        // A correct index outside 0 to 3 marks no button red. The comparison below still runs, so
        // such a tap shows the wrong toast.
        if (correctIndex == 0) {
            answer1.setTextColor(keyRed);
        }
        else if (correctIndex == 1) {
            answer2.setTextColor(keyRed);
        }
        else if (correctIndex == 2) {
            answer3.setTextColor(keyRed);
        }
        else if (correctIndex == 3) {
            answer4.setTextColor(keyRed);
        }

        if (index == correctIndex)
        {
            QuickToast.showCorrect();
        }
        else {
            QuickToast.showWrong();
        }
    }
}
