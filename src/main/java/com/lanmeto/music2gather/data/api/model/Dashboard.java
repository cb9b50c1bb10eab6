/*
 * Groups eight collections of display data into one object whose fields are final references to
 * lists and arrays. An instance comes either from a parsed server reply, through the
 * package-private constructor, or from createMock, which fills it with generated sample entries.
 * The constructor stores the arguments as given without copying, so later changes to a passed list
 * show through the fields.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class Dashboard {
    public final List<JSON.BannerItem> bannerItems;
    public final List<JSON.Product> newCourses;
    public final List<JSON.Product> courses;
    public final List<JSON.Product> sheets;
    public final List<User> newTeachers;
    public final JSON.Instrument[] instruments;
    public final JSON.EditorChoice[] editorChoices;
    public final InShop[] inShops;

    /**
     * Package-private, so code outside this package obtains instances only through createMock or
     * through a builder in this package such as DashboardResponse.getDashboard, which swaps
     * missing values for empty ones before calling here.
     */
    Dashboard(@NonNull List<JSON.BannerItem> bannerItems, @NonNull List<JSON.Product> newCourses,
              @NonNull List<JSON.Product> courses, @NonNull List<JSON.Product> sheets,
              @NonNull List<User> newTeachers, @NonNull JSON.Instrument[] instruments,
              @NonNull JSON.EditorChoice[] editorChoices, @NonNull InShop[] inShops) {
        this.bannerItems = bannerItems;
        this.newCourses = newCourses;
        this.courses = courses;
        this.sheets = sheets;
        this.newTeachers = newTeachers;
        this.instruments = instruments;
        this.editorChoices = editorChoices;
        this.inShops = inShops;
    }

    @NonNull
    public static Dashboard createMock() {
        List<JSON.BannerItem> bannerItems = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            bannerItems.add(JSON.BannerItem.createMock());
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            texts.add("     ");
        }

        List<JSON.Product> newCourses = new ArrayList<>();
        List<JSON.Product> courses = new ArrayList<>();
        List<JSON.Product> sheets = new ArrayList<>();
        List<User> newTeachers = new ArrayList<>();
        JSON.Instrument[] instruments = new JSON.Instrument[10];
        JSON.EditorChoice[] editorChoices = new JSON.EditorChoice[10];
        InShop[] inShops = new InShop[10];
        for (int i = 0; i < 10; i++) {
            newCourses.add(JSON.Product.createMock());
            courses.add(JSON.Product.createMock());
            sheets.add(JSON.Product.createMock());
            newTeachers.add(User.createMock());
        }
        return new Dashboard(bannerItems, newCourses, courses, sheets, newTeachers, instruments, editorChoices, inShops);
    }
}
