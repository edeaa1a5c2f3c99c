/*
 * Checks the path of a card's sound from the server to playback: the sync brings a card with a
 * sound URL, the app stores one row for it and shows the play button, and a tap creates and starts
 * one media player. Robolectric's media player shadow stands in for playback and has to be told
 * about the URL first.
 */
package ru.dortaria.engster.cards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import ru.dortaria.engster.logic.AppManager;
import server.ApiServer;

public class CardSoundTest extends CardsTestCase {

    @Test
    public void aCardsSoundIsDownloadedStoredAndPlayed() throws Exception {
        // The URL passed to the shadow below has to equal the card's sound, or the two would not
        // match up.
        String sound = "http://www.api-host.example/media/snd/en/4.mp3";
        open();
        ApiServer.Card dog = card(501, "dog", "собака");
        dog.sound = sound;
        user().cards.add(dog);
        periodicUpdate();
        select(TabFragment.CARDS);

        View play = page().getView().findViewById(R.id.mclPlayBtn);
        // The play button only becomes visible once the card's sound is known.
        waitFor(() -> play.getVisibility() == View.VISIBLE);
        // Exactly one stored sound row shows the download was saved.
        waitFor(() -> AppManager.defaultManager().cdManager.rowCount("CDSoundTable") == 1);

        List<MediaPlayer> players = new ArrayList<>();
        // Collects every player created from here on, so the count below counts the players that
        // play creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Registers the URL as media 800 ms long with no preparation delay, so the shadow player
        // accepts it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(800, 0));
        play.performClick();
        settle(100);
        // One tap creates one player, and that player is in the started state.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
    }
}
