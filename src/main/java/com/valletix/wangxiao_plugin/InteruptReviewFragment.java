/*
 * Fills a two-group review panel on top of the shared interrupt layout. For each group taken from
 * the hosting ReviewActivity's data, it shows the group image and name. For each member it loads
 * an avatar into a numbered slot, marks the slot with an image chosen from that member's answer,
 * and shows how many members answered correctly out of the group size. The answers must be set
 * through setGroupAnswers before showRightPanel runs, and they are matched to groups by group id.
 * When no exercise follows, control returns to the activity's video.
 */
package com.valletix.wangxiao_plugin;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalrorix.tools.GlideUtil;
import com.jalrorix.wangxiao.R;
import com.jalrorix.wangxiao.ReviewActivity;
import com.jalrorix.wangxiao.bean.ReviewData;
import com.jalrorix.wangxiao.util.WxUtils;

import java.util.List;

public class InteruptReviewFragment extends InteruptFragment {

    List<ReviewData.GroupAnswer> group_answers;

    /**
     * Keep stops the shrinker from removing or renaming this setter. showRightPanel reads this
     * list directly, so it has to be set first.
     */
    @Keep
    public void setGroupAnswers(List<ReviewData.GroupAnswer> group_answers) {
        this.group_answers = group_answers;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void showRightPanel() {
        // The gray divider image is set before any early return, so it appears even when there is
        // no group data.
        interuptVs.setImageResource(R.drawable.wx_interupt_vs_gray);
        ReviewActivity activity = (ReviewActivity) getActivity();
        if (activity == null) {
            return;
        }
        List<ReviewData.GroupInfo> group_info = activity.getReviewData().group_info;
        if (group_info == null || group_info.isEmpty()) {
            return;
        }
        ReviewData.GroupInfo groupInfo1 = group_info.get(0);
        // A lesson with one group leaves the second panel empty.
        ReviewData.GroupInfo groupInfo2 = group_info.size() > 1 ? group_info.get(1) : null;
        List<ReviewData.UserAnswer> answer1;
        List<ReviewData.UserAnswer> answer2;
        // The answer list may not follow the group_info order, so the first answer's group_id
        // decides which answers belong to the first group.
        if (groupInfo1.id == group_answers.get(0).group_id) {
            answer1 = group_answers.get(0).user_answer;
            answer2 = group_answers.size() > 1 ? group_answers.get(1).user_answer : null;
        } else {
            answer1 = group_answers.get(1).user_answer;
            answer2 = group_answers.get(0).user_answer;
        }
        GlideUtil.loadImage(activity, groupInfo1.img, R.drawable.wx_default_icon, R.drawable.wx_default_icon,
                false, 1, interuptGroup1Head);
        interuptGroup1Title.setText(groupInfo1.name);
        if (groupInfo2 != null) {
            GlideUtil.loadImage(activity, groupInfo2.img, R.drawable.wx_default_icon, R.drawable.wx_default_icon,
                    false, 1, interuptGroup2Head);
            interuptGroup2Title.setText(groupInfo2.name);
        }
        // Heads and titles are already shown at this point; only the per-member slots and counts
        // are skipped when an id list is missing.
        if (groupInfo1.user_id_list == null || groupInfo2 != null && groupInfo2.user_id_list == null) {
            return;
        }

        List<ReviewData.UserInfo> userList = activity.getReviewData().users;
        int group1Users = 0;
        // With no user list the loop is skipped, and the label still shows zero correct out of the
        // list length, for example 0/4.
        if (userList != null) {
            int index1 = 0;
            for (int user_id : groupInfo1.user_id_list) {
                ReviewData.UserInfo userInfo = getUserInfo(userList, user_id);
                // Avatar loading finishes later in a callback, so the slot index is copied into a
                // final local. index1 has already moved on, which is why the corner call uses
                // index1 - 1, the same slot.
                final int index = index1++;
                if (userInfo != null) {
                    GlideUtil.loadDrawable(activity, userInfo.head_img, R.drawable.wx_default_icon,
                            R.drawable.wx_default_icon, false, 1, new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(Drawable drawable) {
                            interuptGroup1.showImageAtIndex(index, drawable);
                        }
                    });
                }
                ReviewData.UserAnswer userAnswer = getUserAnswer(answer1, user_id);
                // Any positive status counts as correct. For example, ids 7, 8 and 9 with answers
                // of status 1 for 7 and 8 and none for 9 give 正确：2/3人.
                if (userAnswer != null && userAnswer.correct_status > 0) {
                    group1Users ++;
                }
                interuptGroup1.showCornerViewAtIndex(index1 - 1, getCorrectImage(userAnswer));
            }
        }
        interuptGroup1Number.setText(WxUtils.format("正确：%d/%d人", group1Users, groupInfo1.user_id_list.length));
        if (groupInfo2 == null) {
            return;
        }

        int group2Users = 0;
        if (userList != null) {
            int index1 = 0;
            for (int user_id : groupInfo2.user_id_list) {
                ReviewData.UserInfo userInfo = getUserInfo(userList, user_id);
                final int index = index1++;
                if (userInfo != null) {
                    GlideUtil.loadDrawable(activity, userInfo.head_img, R.drawable.wx_default_icon,
                            R.drawable.wx_default_icon, false, 1, new GlideUtil.Callback() {
                                @Override
                                public void onResourceReady(Drawable drawable) {
                                    interuptGroup2.showImageAtIndex(index, drawable);
                                }
                            });
                }
                ReviewData.UserAnswer userAnswer = getUserAnswer(answer2, user_id);
                if (userAnswer != null && userAnswer.correct_status > 0) {
                    group2Users ++;
                }
                interuptGroup2.showCornerViewAtIndex(index1 - 1, getCorrectImage(userAnswer));
            }
        }
        interuptGroup2Number.setText(WxUtils.format("正确：%d/%d人", group2Users, groupInfo2.user_id_list.length));
    }

    /**
     * Linear scan that returns the first entry with a matching id, or null if none matches.
     */
    private ReviewData.UserInfo getUserInfo(List<ReviewData.UserInfo> userList, int user_id) {
        for (ReviewData.UserInfo userInfo : userList) {
            if (userInfo.user_id == user_id) {
                return userInfo;
            }
        }
        return null;
    }

    private ReviewData.UserAnswer getUserAnswer(List<ReviewData.UserAnswer> userAnswerList, int user_id) {
        for (ReviewData.UserAnswer userInfo : userAnswerList) {
            if (userInfo.user_id == user_id) {
                return userInfo;
            }
        }
        return null;
    }

    /**
     * A null answer returns 0 rather than a drawable id, which marks a member who gave no answer.
     * A status of 1 or more gives the right image and 0 or less gives the wrong one, so only a
     * value between 0 and 1 reaches the half-wrong image.
     */
    private int getCorrectImage(ReviewData.UserAnswer userInfo) {
        if (userInfo == null) {
            return 0;
        } else if (userInfo.correct_status >= 1) {
            return R.drawable.wx_interupt_right;
        } else if (userInfo.correct_status <= 0) {
            return R.drawable.wx_interupt_wrong;
        } else {
            return R.drawable.wx_interupt_half_wrong;
        }
    }

    @Override
    protected void noNextExercise() {
        ReviewActivity activity = (ReviewActivity) getActivity();
        if (activity != null) {
            activity.backToVideo();
        }
    }
}
