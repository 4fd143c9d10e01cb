/*
 * Builds a one-screen list from PDFS and maps each row back to its opener. onCreate turns each
 * entry's string id into row text in array order. onListItemClick uses the tapped row's position
 * to index straight back into PDFS and hands the activity, as a Context, to that entry's opener.
 * Copying or viewing a PDF happens only inside the opener; this activity only links rows to
 * openers. PDFS is static, so its opener objects are built once when the class loads and are
 * shared by every instance of the activity, including one recreated after a configuration change.
 */
package com.LandaFen.Pocket_QURAN.AppsWorlds;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists each bundled PDF by its name and opens the tapped one through its own class.
 */
public class MainActivity extends ListActivity {

    /**
     * Every PDF class's runIntent must fit this shape to be referenced in PDFS: one Context in and
     * nothing returned, so an opener reports no result to the list and keeps any failure handling
     * inside itself. Because this method declares no checked exceptions, a runIntent that declared
     * one could not be bound here.
     */
    interface Opener {
        void runIntent(Context context);
    }

    /** One PDF: the string naming its asset and the class that opens it. */
    static class Entry {
        /**
         * Passed to getString, so it must be a string resource id; the tests use the resolved
         * string both as the row text and as the asset file name.
         */
        final int name;
        /**
         * Bound to one long-lived PDF object, so every tap on the same row calls runIntent on the
         * same instance.
         */
        final Opener opener;

        Entry(int name, Opener opener) {
            this.name = name;
            this.opener = opener;
        }
    }

    /**
     * The order here is the order on screen, since row i is PDFS[i], so adding, removing or
     * reordering entries needs no other edit. There are 112 entries: position 0 runs Pdf22609 and
     * the last, position 111, runs Pdf22726. Each new expression runs once during class
     * initialization, so a constructor that throws would stop the class from loading. The tests
     * loop over this array, so an entry added here is covered by them at once.
     */
    static final Entry[] PDFS = {
            new Entry(R.string.Pdf22609_pdf, new Pdf22609()::runIntent),
            new Entry(R.string.Pdf22610_pdf, new Pdf22610()::runIntent),
            new Entry(R.string.Pdf22612_pdf, new Pdf22612()::runIntent),
            new Entry(R.string.Pdf22613_pdf, new Pdf22613()::runIntent),
            new Entry(R.string.Pdf22617_pdf, new Pdf22617()::runIntent),
            new Entry(R.string.Pdf22619_pdf, new Pdf22619()::runIntent),
            new Entry(R.string.Pdf22620_pdf, new Pdf22620()::runIntent),
            new Entry(R.string.Pdf22621_pdf, new Pdf22621()::runIntent),
            new Entry(R.string.Pdf22622_pdf, new Pdf22622()::runIntent),
            new Entry(R.string.Pdf22623_pdf, new Pdf22623()::runIntent),
            new Entry(R.string.Pdf22624_pdf, new Pdf22624()::runIntent),
            new Entry(R.string.Pdf22625_pdf, new Pdf22625()::runIntent),
            new Entry(R.string.Pdf22626_pdf, new Pdf22626()::runIntent),
            new Entry(R.string.Pdf22627_pdf, new Pdf22627()::runIntent),
            new Entry(R.string.Pdf22628_pdf, new Pdf22628()::runIntent),
            new Entry(R.string.Pdf22629_pdf, new Pdf22629()::runIntent),
            new Entry(R.string.Pdf22630_pdf, new Pdf22630()::runIntent),
            new Entry(R.string.Pdf22631_pdf, new Pdf22631()::runIntent),
            new Entry(R.string.Pdf22632_pdf, new Pdf22632()::runIntent),
            new Entry(R.string.Pdf22633_pdf, new Pdf22633()::runIntent),
            new Entry(R.string.Pdf22634_pdf, new Pdf22634()::runIntent),
            new Entry(R.string.Pdf22635_pdf, new Pdf22635()::runIntent),
            new Entry(R.string.Pdf22636_pdf, new Pdf22636()::runIntent),
            new Entry(R.string.Pdf22637_pdf, new Pdf22637()::runIntent),
            new Entry(R.string.Pdf22638_pdf, new Pdf22638()::runIntent),
            new Entry(R.string.Pdf22639_pdf, new Pdf22639()::runIntent),
            new Entry(R.string.Pdf22640_pdf, new Pdf22640()::runIntent),
            new Entry(R.string.Pdf22641_pdf, new Pdf22641()::runIntent),
            new Entry(R.string.Pdf22642_pdf, new Pdf22642()::runIntent),
            new Entry(R.string.Pdf22643_pdf, new Pdf22643()::runIntent),
            new Entry(R.string.Pdf22644_pdf, new Pdf22644()::runIntent),
            new Entry(R.string.Pdf22645_pdf, new Pdf22645()::runIntent),
            new Entry(R.string.Pdf22646_pdf, new Pdf22646()::runIntent),
            new Entry(R.string.Pdf22647_pdf, new Pdf22647()::runIntent),
            new Entry(R.string.Pdf22648_pdf, new Pdf22648()::runIntent),
            new Entry(R.string.Pdf22649_pdf, new Pdf22649()::runIntent),
            new Entry(R.string.Pdf22650_pdf, new Pdf22650()::runIntent),
            new Entry(R.string.Pdf22651_pdf, new Pdf22651()::runIntent),
            new Entry(R.string.Pdf22652_pdf, new Pdf22652()::runIntent),
            new Entry(R.string.Pdf22653_pdf, new Pdf22653()::runIntent),
            new Entry(R.string.Pdf22654_pdf, new Pdf22654()::runIntent),
            new Entry(R.string.Pdf22655_pdf, new Pdf22655()::runIntent),
            new Entry(R.string.Pdf22656_pdf, new Pdf22656()::runIntent),
            new Entry(R.string.Pdf22657_pdf, new Pdf22657()::runIntent),
            new Entry(R.string.Pdf22658_pdf, new Pdf22658()::runIntent),
            new Entry(R.string.Pdf22659_pdf, new Pdf22659()::runIntent),
            new Entry(R.string.Pdf22660_pdf, new Pdf22660()::runIntent),
            new Entry(R.string.Pdf22661_pdf, new Pdf22661()::runIntent),
            new Entry(R.string.Pdf22662_pdf, new Pdf22662()::runIntent),
            new Entry(R.string.Pdf22663_pdf, new Pdf22663()::runIntent),
            new Entry(R.string.Pdf22664_pdf, new Pdf22664()::runIntent),
            new Entry(R.string.Pdf22665_pdf, new Pdf22665()::runIntent),
            new Entry(R.string.Pdf22666_pdf, new Pdf22666()::runIntent),
            new Entry(R.string.Pdf22667_pdf, new Pdf22667()::runIntent),
            new Entry(R.string.Pdf22668_pdf, new Pdf22668()::runIntent),
            new Entry(R.string.Pdf22669_pdf, new Pdf22669()::runIntent),
            new Entry(R.string.Pdf22670_pdf, new Pdf22670()::runIntent),
            new Entry(R.string.Pdf22671_pdf, new Pdf22671()::runIntent),
            new Entry(R.string.Pdf22672_pdf, new Pdf22672()::runIntent),
            new Entry(R.string.Pdf22673_pdf, new Pdf22673()::runIntent),
            new Entry(R.string.Pdf22674_pdf, new Pdf22674()::runIntent),
            new Entry(R.string.Pdf22675_pdf, new Pdf22675()::runIntent),
            new Entry(R.string.Pdf22676_pdf, new Pdf22676()::runIntent),
            new Entry(R.string.Pdf22677_pdf, new Pdf22677()::runIntent),
            new Entry(R.string.Pdf22678_pdf, new Pdf22678()::runIntent),
            new Entry(R.string.Pdf22679_pdf, new Pdf22679()::runIntent),
            new Entry(R.string.Pdf22680_pdf, new Pdf22680()::runIntent),
            new Entry(R.string.Pdf22681_pdf, new Pdf22681()::runIntent),
            new Entry(R.string.Pdf22682_pdf, new Pdf22682()::runIntent),
            new Entry(R.string.Pdf22683_pdf, new Pdf22683()::runIntent),
            new Entry(R.string.Pdf22684_pdf, new Pdf22684()::runIntent),
            new Entry(R.string.Pdf22685_pdf, new Pdf22685()::runIntent),
            new Entry(R.string.Pdf22686_pdf, new Pdf22686()::runIntent),
            new Entry(R.string.Pdf22687_pdf, new Pdf22687()::runIntent),
            new Entry(R.string.Pdf22688_pdf, new Pdf22688()::runIntent),
            new Entry(R.string.Pdf22689_pdf, new Pdf22689()::runIntent),
            new Entry(R.string.Pdf22690_pdf, new Pdf22690()::runIntent),
            new Entry(R.string.Pdf22691_pdf, new Pdf22691()::runIntent),
            new Entry(R.string.Pdf22692_pdf, new Pdf22692()::runIntent),
            new Entry(R.string.Pdf22693_pdf, new Pdf22693()::runIntent),
            new Entry(R.string.Pdf22694_pdf, new Pdf22694()::runIntent),
            new Entry(R.string.Pdf22695_pdf, new Pdf22695()::runIntent),
            new Entry(R.string.Pdf22696_pdf, new Pdf22696()::runIntent),
            new Entry(R.string.Pdf22697_pdf, new Pdf22697()::runIntent),
            new Entry(R.string.Pdf22698_pdf, new Pdf22698()::runIntent),
            new Entry(R.string.Pdf22699_pdf, new Pdf22699()::runIntent),
            new Entry(R.string.Pdf22700_pdf, new Pdf22700()::runIntent),
            new Entry(R.string.Pdf22701_pdf, new Pdf22701()::runIntent),
            new Entry(R.string.Pdf22702_pdf, new Pdf22702()::runIntent),
            new Entry(R.string.Pdf22703_pdf, new Pdf22703()::runIntent),
            new Entry(R.string.Pdf22704_pdf, new Pdf22704()::runIntent),
            new Entry(R.string.Pdf22705_pdf, new Pdf22705()::runIntent),
            new Entry(R.string.Pdf22706_pdf, new Pdf22706()::runIntent),
            new Entry(R.string.Pdf22707_pdf, new Pdf22707()::runIntent),
            new Entry(R.string.Pdf22708_pdf, new Pdf22708()::runIntent),
            new Entry(R.string.Pdf22709_pdf, new Pdf22709()::runIntent),
            new Entry(R.string.Pdf22710_pdf, new Pdf22710()::runIntent),
            new Entry(R.string.Pdf22711_pdf, new Pdf22711()::runIntent),
            new Entry(R.string.Pdf22712_pdf, new Pdf22712()::runIntent),
            new Entry(R.string.Pdf22713_pdf, new Pdf22713()::runIntent),
            new Entry(R.string.Pdf22714_pdf, new Pdf22714()::runIntent),
            new Entry(R.string.Pdf22715_pdf, new Pdf22715()::runIntent),
            new Entry(R.string.Pdf22716_pdf, new Pdf22716()::runIntent),
            new Entry(R.string.Pdf22717_pdf, new Pdf22717()::runIntent),
            new Entry(R.string.Pdf22718_pdf, new Pdf22718()::runIntent),
            new Entry(R.string.Pdf22719_pdf, new Pdf22719()::runIntent),
            new Entry(R.string.Pdf22720_pdf, new Pdf22720()::runIntent),
            new Entry(R.string.Pdf22722_pdf, new Pdf22722()::runIntent),
            new Entry(R.string.Pdf22723_pdf, new Pdf22723()::runIntent),
            new Entry(R.string.Pdf22724_pdf, new Pdf22724()::runIntent),
            new Entry(R.string.Pdf22725_pdf, new Pdf22725()::runIntent),
            new Entry(R.string.Pdf22726_pdf, new Pdf22726()::runIntent)
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first, because Activity fails the launch when onCreate never reaches the
        // superclass.
        super.onCreate(savedInstanceState);
        // Matches PDFS index for index, which is what lets onListItemClick use the row position
        // unchanged.
        String[] names = new String[PDFS.length];
        for (int i = 0; i < PDFS.length; i++) {
            // Resolved here rather than in PDFS because resources need a Context; the text follows
            // the current configuration, so rows can be relabelled while their order stays the
            // same.
            names[i] = getString(PDFS[i].name);
        }
        // ArrayAdapter shows each name in the framework's one-line text row; if PDFS were empty
        // the list would just be empty.
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The adapter holds exactly one row per entry and there are no header rows, so position
        // always lies in 0..PDFS.length-1. Passing this activity gives the opener an activity
        // context rather than the application's.
        PDFS[position].opener.runIntent(this);
    }
}
