/*
 * Holds a fixed catalog of tale and lullaby audio entries and turns a caller's list of catalog
 * identifiers into Media3 media items. The constructor fills the catalog once. BuildMediaItems
 * then creates three playlists: main voice tracks, additional tracks in the same order, and a
 * fixed white-noise pair. Building a main item also writes its playlist position into the shared
 * catalog entry. Each item's tag points back to that entry, so GetTaleMetaData, GetTaleGlobalIndex
 * and InvalidateCurrentTaleMetaData can recover the entry from whatever item the player reports.
 * BuildMediaItems must run before the main-list getters or the index-based invalidate overload are
 * used.
 */
package com.obritec.exoplayerplugin.MetaData;

import android.content.Context;
import android.net.Uri;

import com.obritec.exoplayerplugin.R;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;

import java.util.ArrayList;
import java.util.List;

public class TalesMetaDataRepository {

    /**
     * Kept so the catalog can resolve localized display names through getString while the list is
     * being filled.
     */
    private final Context serviceContext;
    /**
     * Filled once by buildInnerTaleList. Entries are looked up by their Identifier field, not by
     * their position in this list.
     */
    private ArrayList<TaleMetaData> innerTaleList;

    private ArrayList<MediaItem> mainMediaItems;
    private ArrayList<MediaItem> additionalMediaItems;
    private ArrayList<MediaItem> whiteNoiseMediaItems;

    /**
     * Counter that hands out consecutive positions to main items. It is reset to zero only when
     * the main list is actually built.
     */
    private int curTaleIndexInActivity;

    public String CurrentTaleMediaId = "";
    /**
     * Updated only by InvalidateCurrentTaleMetaData. While it is null, the GetCurrentTale*
     * accessors return their fallback values.
     */
    public TaleMetaData CurrentTaleMetaData;

    /**
     * serviceContext is assigned before buildInnerTaleList runs because every catalog entry calls
     * serviceContext.getString during construction.
     */
    public TalesMetaDataRepository(Context context){
        serviceContext = context;
        buildInnerTaleList();
    }

    /**
     * Used for the white-noise tracks. Unlike the other builders, it sets no tag, media id or
     * metadata, so these items carry no catalog entry.
     */
    private MediaItem buildWhiteNoiseMediaItem(int resId){
        return new MediaItem.Builder()
                .setUri(new Uri.Builder().scheme("android.resource")
                        .path(Integer.toString(resId)).build()).build();
    }

    /**
     * Plays the entry's taleAdditionalAudioResource and tags the item with the same entry object
     * used by the main item. Either item therefore resolves back to the same tale.
     */
    private MediaItem buildAdditionalMediaItem(TaleMetaData tale){
        return new MediaItem.Builder()
                .setUri(new Uri.Builder().scheme("android.resource")
                        .path(Integer.toString(tale.taleAdditionalAudioResource)).build())
                .setTag(tale).build();
    }

    /**
     * The null check makes repeated calls harmless, so the catalog is built only once per
     * repository.
     */
    private void buildInnerTaleList() {
        if(innerTaleList == null){
            // The anonymous ArrayList subclass adds entries in its instance initializer. Entries
            // in the tale region pass 1 as the second argument and those in the lullaby region
            // pass 2.
            innerTaleList = new ArrayList<TaleMetaData>() {
                {
                    //region tales
                    add(new TaleMetaData(0, 1, R.raw.moths, R.raw.lullaby2,
                            "Moths",
                            serviceContext.getString(R.string.tale_displayname_moths), R.drawable.preview_moths));

                    add(new TaleMetaData(1, 1, R.raw.dusk, R.raw.lullaby1,
                            "Dusk",
                            serviceContext.getString(R.string.tale_displayname_dusk), R.drawable.preview_dusk));

                    add(new TaleMetaData(2, 1, R.raw.sandwoman, R.raw.lullaby2,
                            "Sandwoman",
                            serviceContext.getString(R.string.tale_displayname_sandwoman), R.drawable.preview_sandwoman));

                    add(new TaleMetaData(3, 1, R.raw.sleepy, R.raw.lullaby1,
                            "Sleepy",
                            serviceContext.getString(R.string.tale_displayname_sleepy), R.drawable.preview_sleepy));

                    add(new TaleMetaData(4, 1, R.raw.lapa, R.raw.lullaby2, //Лапа
                            "Lapa",
                            serviceContext.getString(R.string.tale_displayname_lapa), R.drawable.preview_lapa));

                    add(new TaleMetaData(5, 1, R.raw.spliuh, R.raw.lullaby1,
                            "Spliuh",
                            serviceContext.getString(R.string.tale_displayname_spliuh), R.drawable.preview_spliuh));

                    add(new TaleMetaData(6, 1, R.raw.dream, R.raw.lullaby3,
                            "Dream",
                            serviceContext.getString(R.string.tale_displayname_dream), R.drawable.preview_dream));

                    add(new TaleMetaData(7, 1, R.raw.bunny, R.raw.lullaby2,
                            "Bunny",
                            serviceContext.getString(R.string.tale_displayname_bunny), R.drawable.preview_bunny));

                    add(new TaleMetaData(8, 1, R.raw.vanya, R.raw.lullaby3,
                            "Vanya",
                            serviceContext.getString(R.string.tale_displayname_vanya), R.drawable.preview_vanya));

                    add(new TaleMetaData(9, 1, R.raw.houseelf, R.raw.lullaby1, //Домовой
                            "HouseElf",
                            serviceContext.getString(R.string.tale_displayname_houseelf), R.drawable.preview_houseelf));

                    add(new TaleMetaData(10, 1, R.raw.guests, R.raw.lullaby3,
                            "Guests",
                            serviceContext.getString(R.string.tale_displayname_guests), R.drawable.preview_guests));

                    add(new TaleMetaData(11, 1, R.raw.pinstripe, R.raw.lullaby2,
                            "Pinstripe",
                            serviceContext.getString(R.string.tale_displayname_pinstripe), R.drawable.preview_pinstripe));

                    add(new TaleMetaData(12, 1, R.raw.mouse, R.raw.lullaby3,
                            "Mouse",
                            serviceContext.getString(R.string.tale_displayname_mouse), R.drawable.preview_mouse));

                    add(new TaleMetaData(13, 1, R.raw.star, R.raw.lullaby1,
                            "Star",
                            serviceContext.getString(R.string.tale_displayname_star), R.drawable.preview_star));

                    add(new TaleMetaData(14, 1, R.raw.kangaroo, R.raw.lullaby1,
                            "Kangaroo",
                            serviceContext.getString(R.string.tale_displayname_kangaroo), R.drawable.preview_kangaroo));

                    add(new TaleMetaData(15, 1, R.raw.bed, R.raw.lullaby3,
                            "Bed",
                            serviceContext.getString(R.string.tale_displayname_bed), R.drawable.preview_bed));
                    //endregion

                    //region lullabies

                    add(new TaleMetaData(16, 2, R.raw.lul11close_your_eyes, R.raw.lullaby3,
                            "Lul11CloseYourEyes",
                            serviceContext.getString(R.string.lullaby_displayname_lul11close_your_eyes), R.drawable.preview_lul11close_your_eyes));

                    add(new TaleMetaData(17, 2, R.raw.lul21fairy_tales_land, R.raw.lullaby3,
                            "Lul21FairyTalesLand",
                            serviceContext.getString(R.string.lullaby_displayname_lul21fairy_tales_land), R.drawable.preview_lul21fairy_tales_land));

                    add(new TaleMetaData(18, 2, R.raw.lul31magic_dreams, R.raw.lullaby3,
                            "Lul31MagicDreams",
                            serviceContext.getString(R.string.lullaby_displayname_lul31magic_dreams), R.drawable.preview_lul31magic_dreams));

                    add(new TaleMetaData(19, 2, R.raw.lul12from_stars, R.raw.lullaby3,
                            "Lul12FromStars",
                            serviceContext.getString(R.string.lullaby_displayname_lul12from_stars), R.drawable.preview_lul12from_stars));

                    add(new TaleMetaData(20, 2, R.raw.lul22dream_fairies, R.raw.lullaby3,
                            "Lul22DreamFairies",
                            serviceContext.getString(R.string.lullaby_displayname_lul22dream_fairies), R.drawable.preview_lul22dream_fairies));

                    add(new TaleMetaData(21, 2, R.raw.lul32guests_from_dreamland, R.raw.lullaby3,
                            "Lul32GuestsFromDreamLand",
                            serviceContext.getString(R.string.lullaby_displayname_lul32guests_from_dreamland), R.drawable.preview_lul32guests_from_dreamland));

                    add(new TaleMetaData(22, 2, R.raw.lul41from_winter, R.raw.lullaby3,
                            "Lul41FromWinter",
                            serviceContext.getString(R.string.lullaby_displayname_lul41from_winter), R.drawable.preview_lul41from_winter));

                    add(new TaleMetaData(23, 2, R.raw.lul51from_autumn, R.raw.lullaby3,
                            "Lul51FromAutumn",
                            serviceContext.getString(R.string.lullaby_displayname_lul51from_autumn), R.drawable.preview_lul51from_autumn));
                    //endregion


                    add(new TaleMetaData(24, 1, R.raw.who_dreamed_what, R.raw.lullaby4,
                            "WhoDreamedWhat",
                            serviceContext.getString(R.string.tale_displayname_who_dreamed_what), R.drawable.preview_who_dreamed_what));

                    add(new TaleMetaData(25, 1, R.raw.raccoon, R.raw.lullaby4,
                            "Raccoon",
                            serviceContext.getString(R.string.tale_displayname_raccoon), R.drawable.preview_raccoon));


                    add(new TaleMetaData(26, 2, R.raw.lul61from_summer, R.raw.lullaby4,
                            "Lul61FromSummer",
                            serviceContext.getString(R.string.lullaby_displayname_lul61from_summer), R.drawable.preview_lul61from_summer));

                    add(new TaleMetaData(27, 2, R.raw.lul71adventures_in_dreamland, R.raw.lullaby4,
                            "Lul71AdventuresInDreamLand",
                            serviceContext.getString(R.string.lullaby_displayname_lul71adventures_in_dreamland), R.drawable.preview_lul71adventures_in_dreamland));

                    add(new TaleMetaData(28, 1, R.raw.hedgehog, R.raw.lullaby4,
                            "Hedgehog",
                            serviceContext.getString(R.string.tale_displayname_hedgehog), R.drawable.preview_hedgehog));

                    // Identifier 29 is never used. A caller passing 29 finds no entry, because
                    // lookup goes by Identifier and not by list position.
                    add(new TaleMetaData(30, 2, R.raw.lul81from_spring, R.raw.lullaby4,
                             "Lul81FromSpring",
                             serviceContext.getString(R.string.lullaby_displayname_lul81from_spring), R.drawable.preview_lul81from_spring));

                }
            };
        }
    }

    /**
     * Linear scan over the catalog that returns the first entry whose Identifier matches. It
     * returns null when no entry has that Identifier.
     */
    private TaleMetaData getTaleMetaDataById(int identifier){
        for (int i = 0; i < innerTaleList.size(); i++) {
            TaleMetaData tale = innerTaleList.get(i);
            if (tale.Identifier == identifier)
                return tale;
        }
        return null;
    }

    /**
     * Every identifier passed here must exist in the catalog, because the result of the lookup is
     * dereferenced without a null check.
     */
    private MediaItem buildMainMediaItem(int identifier){
        TaleMetaData tale = getTaleMetaDataById(identifier);

        // Writes to the shared catalog entry, not to a copy. If activityData is {5, 2, 5}, the
        // items get media ids "0", "1" and "2", but entry 5 ends with IndexInActivity 2. Both of
        // its items then report 2 through the tag.
        tale.IndexInActivity = curTaleIndexInActivity;
        curTaleIndexInActivity++;

        return new MediaItem.Builder()
                .setUri(new Uri.Builder().scheme("android.resource")
                        .path(Integer.toString(tale.taleVOResource)).build())
                .setMediaId(Integer.toString(tale.IndexInActivity))
                .setMediaMetadata(new MediaMetadata.Builder()
                        .setTitle(tale.Name)
                        .setArtworkUri(new Uri.Builder().scheme("android.resource")
                                .path(Integer.toString(tale.talePreviewResource)).build()).build())
                .setTag(tale).build();
    }


    /**
     * Each list is built only the first time it is null. A later call with a different array
     * leaves the existing playlists unchanged. An empty array gives empty main and additional
     * lists.
     */
    public void BuildMediaItems(int[] activityData){
        if(mainMediaItems == null) {
            // Resetting the counter here makes positions start at 0 and match the indexes into
            // mainMediaItems.
            curTaleIndexInActivity = 0;

            mainMediaItems = new ArrayList<>();
            for (int i = 0; i < activityData.length; i++)
                mainMediaItems.add(buildMainMediaItem(activityData[i]));
        }
        // Built in the same order as the main list, so index i of both lists refers to
        // activityData[i].
        if(additionalMediaItems == null) {
            additionalMediaItems = new ArrayList<>();
            for (int i = 0; i < activityData.length; i++) {
                TaleMetaData tale = getTaleMetaDataById(activityData[i]);
                additionalMediaItems.add(buildAdditionalMediaItem(tale));
            }
        }

        // The white-noise list does not depend on activityData. It always holds the same two
        // tracks, in the order crickets then storm.
        if(whiteNoiseMediaItems == null)
            whiteNoiseMediaItems = new ArrayList<MediaItem>() {{
                add(buildWhiteNoiseMediaItem(R.raw.crickets));
                add(buildWhiteNoiseMediaItem(R.raw.storm));
            }};
    }

    /**
     * Returns the internal list itself, or null if BuildMediaItems has not run yet.
     */
    public List<MediaItem> GetMainMediaItems(){
        return mainMediaItems;
    }

    public List<MediaItem> GetAdditionalMediaItems(){
        return additionalMediaItems;
    }

    public List<MediaItem> GetWhiteNoiseMediaItems(){
        return whiteNoiseMediaItems;
    }

    public String GetCurrentTaleName(){
        // Returns a placeholder title until a current tale has been set.
        return CurrentTaleMetaData != null ? CurrentTaleMetaData.Name : "Tale's name";
    }

    public int GetCurrentTalePreviewResource(){
        // Returns 0 as a "no resource" value when there is no current tale.
        return CurrentTaleMetaData != null ? CurrentTaleMetaData.talePreviewResource : 0;
    }

    public int GetCurrentTaleGlobalIndex(){
        // Returns -1 when there is no current tale. Otherwise it returns the position last written
        // into the entry by buildMainMediaItem.
        return CurrentTaleMetaData != null ? CurrentTaleMetaData.IndexInActivity : -1;
    }

    /**
     * Reads the position from the entry stored in the item's tag. It returns -1 when the item is
     * null or has no local configuration.
     */
    public int GetTaleGlobalIndex(MediaItem mediaItem) {
        int result = -1;
        if(mediaItem != null && mediaItem.localConfiguration != null){
            result = ((TaleMetaData)mediaItem.localConfiguration.tag).IndexInActivity;
        }
        return result;
    }

    /**
     * Returns the catalog entry stored in the item's tag. It returns null for a null item or an
     * item without local configuration.
     */
    public TaleMetaData GetTaleMetaData(MediaItem mediaItem) {
        TaleMetaData result = null;
        if(mediaItem != null && mediaItem.localConfiguration != null){
            result = ((TaleMetaData)mediaItem.localConfiguration.tag);
        }
        return result;
    }

    /**
     * newIndex indexes mainMediaItems, so BuildMediaItems must have run. An index outside the list
     * makes ArrayList.get throw IndexOutOfBoundsException.
     */
    public void InvalidateCurrentTaleMetaData(int newIndex){
        InvalidateCurrentTaleMetaData(mainMediaItems.get(newIndex));
    }

    /**
     * Items that are null or lack local configuration are ignored, and the previous current tale
     * stays in place. The entry and the media id are always replaced together.
     */
    public void InvalidateCurrentTaleMetaData(MediaItem mediaItem){
        if(mediaItem != null && mediaItem.localConfiguration != null) {
            CurrentTaleMetaData = (TaleMetaData) mediaItem.localConfiguration.tag;
            CurrentTaleMediaId = mediaItem.mediaId;
        }
    }
}
