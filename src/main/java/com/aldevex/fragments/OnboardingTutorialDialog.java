/*
 * Shows a three-page onboarding tutorial in a dialog, with page content chosen from the stored
 * "role" preference. createContentView inflates the overlay, builds the pager adapter from that
 * role, and wires the next button to advance one page or, on the last page, dismiss the dialog. A
 * page-change listener keeps the button label and the indicator dot matched to the selected page.
 * The adapter creates each page view on demand, fills it with an image, title and message picked
 * by position and user type, and keeps the live pages in a sparse array keyed by position.
 */
package com.aldevex.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldevex.BaseApplication;
import com.aldevex.DrawableResources;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;

public class OnboardingTutorialDialog extends BaseDialogFragment {
    public static final String TAG = OnboardingTutorialDialog.class.getSimpleName();

    ViewPager pager;
    PagerAdapter adapter;
    TextView nextButton;
    RadioGroup indicatorGroup;

    /**
     * Factory that marks the dialog as an alert before handing it back.
     */
    public static OnboardingTutorialDialog newInstance() {
        OnboardingTutorialDialog dlg = new OnboardingTutorialDialog();
        dlg.setAlert(true);
        return dlg;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutResources.fragment_onboarding_tutorial_overlay, container, false);
        if(v != null) {
            SharedPreferences sp = BaseApplication.getAppPreferences();
            // A missing role gives an empty string, which matches no known role, so the adapter's
            // userType stays at its default 0 and the agent texts are shown.
            String role = sp.getString("role", "");

            nextButton = (TextView)v.findViewById(IdResources.btn_next);
            indicatorGroup = (RadioGroup)v.findViewById(IdResources.indicator_container);

            pager = (ViewPager)v.findViewById(IdResources.view_pager);

            adapter = new OnboardingPagerAdapter(role);

            if(nextButton != null) {
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(pager != null) {
                            int currentPage = pager.getCurrentItem();
                            // With three pages the last index is 2: a click on page 1 moves to
                            // page 2, and a click on page 2 calls dismissOrPop instead.
                            if(currentPage < adapter.getCount() - 1) {
                                pager.setCurrentItem(currentPage + 1);
                            } else {
                                dismissOrPop();
                            }
                        }
                    }
                });
            }

            if(pager != null) {
                // Only onPageSelected does work here; the two scroll callbacks are required by the
                // interface but left empty.
                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        updateNextButtonText(position);
                        updateIndicator(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                pager.setAdapter(adapter);
            }
        }

        return v;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Maps page positions 0 to 2 onto the three indicator dots by checking the matching radio
     * button.
     */
    void updateIndicator(int position) {
        if(indicatorGroup != null) {
            // An id of 0 means no dot matches, so a position outside 0 to 2 leaves the checked dot
            // as it was.
            int id = 0;
            if(position == 0) {
                id = IdResources.dot_1;
            } else if(position == 1) {
                id = IdResources.dot_2;
            } else if(position == 2) {
                id = IdResources.dot_3;
            }

            if(id != 0) {
                indicatorGroup.check(id);
            }
        }
    }

    void updateNextButtonText(int position) {
        if(nextButton != null && adapter != null) {
            // Every page but the last shows "next"; the last page shows the start-searching label,
            // because the button dismisses the dialog there.
            if(position < adapter.getCount() - 1) {
                nextButton.setText(StringResources2.next);
            } else {
                nextButton.setText(StringResources2.start_searching);
            }
        }
    }

    class OnboardingPagerAdapter extends PagerAdapter {
        // 0 = agent, 1 = IDX member, 2 = ListHub member
        int userType;
        /**
         * Holds the page views that are currently attached, filled in instantiateItem and cleared
         * in destroyItem.
         */
        SparseArray<View> pageViews;

        /**
         * An unrecognised or empty role matches no branch, so userType keeps its default of 0.
         */
        public OnboardingPagerAdapter(String role) {
            if ("agent".equals(role)) {
                userType = 0;
            } else if ("idxMember".equals(role)) {
                userType = 1;
            } else if ("listHubMember".equals(role)) {
                userType = 2;
            }
            pageViews = new SparseArray<>();

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View)object;
            container.removeView(view);

            // Drops the removed page so the array holds only views still in the container.
            pageViews.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(LayoutResources.view_onboarding_tutorial_overlay_page, container, false);

            int imgRes;
            int titleRes;
            int msgRes;
            // Page 0 is the same for every user; any position other than 0 or 1 is handled as the
            // third page. For an idxMember (userType 1), page 1 gets the profile image, the
            // general title and the general message, and page 2 gets the consumer title with the
            // IDX message.
            if(position == 0) {
                imgRes = DrawableResources.bg_tutorial_overlay_image_navigate;
                titleRes = StringResources2.page_one_title;
                msgRes = StringResources2.page_one_message;

            } else if(position == 1) {
                if(userType == 2) {
                    imgRes = DrawableResources.bg_tutorial_overlay_image_listhub_your_menu;
                    titleRes = StringResources2.page_two_listhub_title;
                } else {
                    imgRes = DrawableResources.bg_tutorial_overlay_image_profile;
                    titleRes = StringResources2.page_two_title;
                }
                // Only agents get the agent message on page 2; IDX and ListHub members share the
                // general one.
                msgRes = userType == 0 ? StringResources2.page_two_agent_message : StringResources2.page_two_message;

            } else {
                imgRes = DrawableResources.bg_tutorial_overlay_image_search_homes;
                if (userType == 0) {
                    titleRes = StringResources2.page_three_agent_title;
                    msgRes = StringResources2.page_three_agent_message;
                } else {
                    titleRes = StringResources2.page_three_consumer_title;
                    msgRes = userType == 1 ? StringResources2.page_three_idx_message : StringResources2.page_three_listhub_message;
                }
            }

            TextView titleTxt = (TextView)page.findViewById(IdResources.title);
            if(titleTxt != null) {
                titleTxt.setText(titleRes);
            }

            ImageView img = (ImageView)page.findViewById(IdResources.hint_image);
            if(img != null) {
                img.setImageResource(imgRes);
            }

            TextView msg = (TextView) page.findViewById(IdResources.message);
            if (msg != null) {
                msg.setText(msgRes);
            }

            // The page has to be added to the container here, because the returned view is the key
            // that isViewFromObject later compares against.
            container.addView(page);

            pageViews.put(position, page);
            return page;
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the three indicator dots and the last-page check used
            // by the next button.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so plain identity is enough
            // to match a view to its key.
            return view == o;
        }
    }

}
