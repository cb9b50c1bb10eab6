/*
 * Full course model parsed by Gson, adding course content to the shared product fields: samples,
 * sheets, accompaniments, lessons, multimedia, lyrics and recommendations. Most list and string
 * getters replace null with a new empty list or "", so UI code can iterate directly. Two values
 * can change after parsing: CourseDetailResponse overwrites relatives from the score, and
 * setPracticeSummary replaces the summary.
 */
package com.lanmeto.music2gather.data.api.model;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.lanmeto.music2gather.options.ProductType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CourseDetail extends AbstractProduct{
    /**
     * The product id required by AbstractProduct is parsed here from "id".
     */
    @SerializedName("id")
    private int id;

    @SerializedName("description")
    private String description;

    @Deprecated
    private String explain;

    @SerializedName("relatives")
    private int relatives;

    @SerializedName("privileged")
    private boolean privileged;

    @SerializedName("genre")
    private JSON.FilterItem genre;

    @SerializedName("motivation")
    private JSON.FilterItem motivation;

    @SerializedName("samples")
    private List<ScoreDetail.Demo> samples;

    @SerializedName("sheets")
    private List<Slide> sheets;

    @SerializedName("accompaniments")
    private List<Accompaniment> accompaniments;

    @SerializedName("recommendations")
    private List<JSON.Product> recommendations;

    @SerializedName("packaged_accompaniment_file")
    private String accompanimentZipFile;

    @SerializedName("is_liked")
    private boolean is_liked;

    @SerializedName("levels")
    private List<JSON.FilterItem> levels;

    @SerializedName("lead_media")
    private String lead_media;

    @Deprecated
    private int length;

    private boolean buyable;

    @SerializedName("is_sheet")
    private boolean is_sheet;

    @SerializedName("has_measure")
    private boolean has_measure;

    @SerializedName("subtitle")
    private String subtitle;

    private List<Subtitle> lyrics;

    private boolean         disable_practice;

    private boolean         published;
    private int             shares;
    private long            timer;

    private String          update_date;
    private List<Lesson>    lessons;
    private List<Multimedia> multimedias;
    @SerializedName("practice_summary")
    private JSON.PracticeSummary practiceSummary;

    public void                         setPracticeSummary(JSON.PracticeSummary practiceSummary) { this.practiceSummary = practiceSummary; }
    @NonNull
    public List<Multimedia>             getMultimedias() { return Optional.ofNullable(multimedias).orElse(new ArrayList<>()); }
    @NonNull
    @Override public ProductType        getType()       { return ProductType.COURSE; }
    public boolean                      isSheet()       { return is_sheet;           }
    @NonNull
    public List<Lesson>                 getLessons()    { return Optional.ofNullable(lessons).orElse(new ArrayList<>()); }
    public JSON.PracticeSummary         getPracticeSummary() { return practiceSummary; }
    /**
     * Overwritten with the score's course count each time CourseDetailResponse.getCourse runs
     * while a score is present.
     */
    public void                         setRelatives(int c) { relatives = c;         }
    public int                          getRelatives()  { return relatives;          }
    public boolean                      isLiked()       { return is_liked;           }
    @NonNull
    public String                       getTitle()      { return Optional.ofNullable(title).orElse("");  }
    @NonNull
    public String                       getSubtitle()   { return Optional.ofNullable(subtitle).orElse(""); }
    /**
     * Returns the parsed "lyrics" array. The single subtitle string is separate and comes from
     * getSubtitle.
     */
    @NonNull
    public List<Subtitle>               getSubtitles()  { return Optional.ofNullable(lyrics).orElse(new ArrayList<>()); }
    /**
     * Inverts disable_practice, so a course whose JSON omits the flag allows practice.
     */
    public boolean                      isPracticeEnabled() { return !disable_practice;         }
    @NonNull
    public String                       getPublishDate(){ return Optional.ofNullable(publish_date).orElse(""); }
    public int                          getViews()      { return views;          }
    public int                          getLikes()      { return likes;          }
    public int                          getComments()   { return comments;       }
    public int                          getShares()     { return shares;         }
    public boolean                      isPublished()   { return published;      }
    public boolean                      isPrivileged()  { return privileged;     }
    public boolean                      hasMeasure()    { return has_measure;    }
    @NonNull
    public List<ScoreDetail.Demo>       getSamples(){ return Optional.ofNullable(samples).orElse(new ArrayList<>()); }
    @Nullable
    public ScoreDetail.Demo             getDemoLead() { for (ScoreDetail.Demo sample : getSamples()) if ("lead".equals(sample.getType())) return sample; return null; }
    @NonNull
    @Deprecated
    public String                       getDemoLeadLink(){ ScoreDetail.Demo lead = getDemoLead(); return lead == null ? "" : lead.getLink(); }
    @NonNull
    public String                       getAccompanimentLead() { return Optional.ofNullable(lead_media).orElse(""); }
    @NonNull
    public String                       getAccompanimentLink() { for (ScoreDetail.Demo sample : getSamples()) if ("accompany".equals(sample.getType())) return sample.getLink(); return ""; }
    /**
     * First multimedia item, or null when the list is empty or missing.
     */
    public @Nullable Multimedia         getIntroduction() { return getMultimedias().isEmpty() ? null : getMultimedias().get(0); }
    /**
     * First sample of any type, not filtered by "lead" or "accompany".
     */
    public @Nullable ScoreDetail.Demo   getListen()       { return getSamples().isEmpty()     ? null : getSamples().get(0); }
    @NonNull
    public List<Slide>                  getSheets()     { List<Slide> list = new ArrayList<>(); if (sheets != null && sheets.size() > 0) { if (privileged) list.addAll(sheets); else list.add(sheets.get(0)); } return list;}
    @NonNull
    public String                       getDescription(){ return Optional.ofNullable(description).orElse(""); }
    @Deprecated
    public String                       getExplain()    { return explain;        }
    @Override
    public int                          getId()         { return id;             }
    public @Nullable JSON.FilterItem    getGenre()      { return genre;          }
    public @Nullable JSON.FilterItem    getMotivation() { return motivation;     }
    @NonNull
    public List<Accompaniment>          getAccompaniments() { return Optional.ofNullable(accompaniments).orElse(new ArrayList<>()); }
    @NonNull
    public Uri                          getAccompanimentZipFile() { return Uri.parse(Optional.ofNullable(accompanimentZipFile).orElse("")); }
    @NonNull
    public List<JSON.Product>           getRecommendations() { return Optional.ofNullable(recommendations).orElse(new ArrayList<>()); }
    @NonNull
    public List<JSON.FilterItem>        getLevels() { return Optional.ofNullable(levels).orElse(new ArrayList<>()); }
}
