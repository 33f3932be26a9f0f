/*
 * Creates, updates, flags and deletes FootballPlay records in the Realm instance handed to the
 * constructor. New plays come either from a shared recording payload (createNewFootballPlay) or
 * from the event's previous play (createFootballPlay), which carries series, squad, quarter,
 * distance and yardline forward and advances down and play number within the user's rule set. Both
 * paths attach a fresh image and video, link the play to its event in one transaction, and return
 * the stored copy looked up by guid. Inbound updates pass through updateFootballPlay to
 * applyDataToPlay, which writes only the fields the payload names and then clears kick data that
 * KickInvariants marks as stale. The remaining methods set synced or finished flags or remove a
 * play by guid.
 */
package com.beltaza.rck.services;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.model.Code;
import com.beltaza.rck.model.FootballEvent;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.model.FootballPlayImage;
import com.beltaza.rck.model.FootballPlayVideo;
import com.beltaza.rck.model.RCKUser;
import com.beltaza.rck.model.sharedRecording.SharedRecordingData;
import com.beltaza.rck.util.UTCDateCorrector;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.UUID;

public class FootballPlayService {
    /**
     * Shared by every method. All public methods except getLatestPlay log and return null or
     * nothing when it is null, instead of throwing.
     */
    private Realm realm;

    public FootballPlayService(Realm realm) {
        this.realm = realm;
    }

    /**
     * Copies the guid, event guid and football fields from the payload, takes the team from the
     * user, and starts with millisecondsAgo 0 and synced false. Returns null when the realm is
     * null.
     */
    public FootballPlay createNewFootballPlay(SharedRecordingData data, RCKUser user, Integer angleId, boolean isOfficialsOnly) {

        if (this.realm == null) {
            XLog.e("Realm is null !!!!");
            return null;
        }

        FootballPlay newPlay = new FootballPlay();
        newPlay.setGuid(data.getPlayGuid().toString());
        newPlay.setFootballEventGuid(data.getEventGuid().toString());

        newPlay.setDownId(data.getDownId());
        newPlay.setFavorite(data.isFavorite());
        newPlay.setFavorite2(data.isFavorite2());
        newPlay.setFavorite3(data.isFavorite3());
        newPlay.setFavorite4(data.isFavorite4());
        newPlay.setBlitz(data.isBlitz());
        newPlay.setPenalty(data.isPenalty());
        newPlay.setPlayTypeId(data.getPlayTypeId());
        newPlay.setPlayNumber(data.getPlayNumber());
        newPlay.setSeries(data.getSeries());
        newPlay.setQuarter(data.getQuarter());
        newPlay.setSquadId(data.getSquadId());
        newPlay.setTitle(data.getTitle());
        newPlay.setFormation(data.getFormation());
        newPlay.setPlayName(data.getPlayName());
        newPlay.setPersonnel(data.getPersonnel());
        newPlay.setYardline(data.getYardLine());
        newPlay.setDistanceToGo(data.getDistanceToGo());
        newPlay.setTeamId(user.getTeamId());
        newPlay.setMillisecondsAgo(0);
        newPlay.setSynced(false);
        newPlay.setAngleId(angleId);

        // The video reads the play's guid here, so the guid must be set before these two calls.
        FootballPlayImage image = FootballPlayImageService.createFootballPlayImage(newPlay, user.getCameraId(), angleId);
        FootballPlayVideo video = FootballPlayVideoService.createFootballPlayVideo(newPlay, user, angleId, isOfficialsOnly);

        // A payload without a client creation time gets a generated one, so the stored play never
        // keeps a null creation time.
        if (data.getClientCreatedAt() != null) {
            newPlay.setClientCreatedAt(data.getClientCreatedAt());
        } else {
            newPlay.setClientCreatedAt(UTCDateCorrector.getUTCDateTimeAsDate(null));
        }

        // The image, the video and the event's link go to the stored copy, which is returned.
        realm.executeTransaction(t -> {
            FootballPlay storedPlay = realm.copyToRealm(newPlay);
            storedPlay.getImages().add(image);
            storedPlay.getVideos().add(video);
            // The event is looked up by guid inside the transaction. When no such event is stored,
            // the play is still saved, just without a link to an event.
            FootballEvent event = realm.where(FootballEvent.class).equalTo("guid", data.getEventGuid().toString()).findFirst();
            if (event != null) {
                event.getPlays().add(storedPlay);
            }

        });

        // Querying again by guid returns the managed object rather than the unmanaged newPlay. The
        // query runs after the transaction has committed.
        return realm.where(FootballPlay.class).equalTo("guid", newPlay.getGuid()).findFirst();
    }

    /**
     * Starts the next play of an event from previousPlay, which is null for the event's first
     * play, and clamps the result to the user's rule set. Example with a four-down rule set: a
     * previous play on second down with 7 to go as play 12 gives third down, 7 to go, play 13,
     * with the same series, squad and quarter.
     */
    public FootballPlay createFootballPlay(FootballPlay previousPlay, FootballEvent footballEvent, RCKUser user, Integer angleId, boolean isOfficialsOnly) {

        if (realm == null) {
            XLog.e("Realm is null !!!!");
            return null;
        }

        FootballPlay newPlay = new FootballPlay();

        // Unlike createNewFootballPlay, the guid and client creation time are generated here
        // rather than taken from a payload.
        newPlay.setGuid(UUID.randomUUID().toString());
        newPlay.setClientCreatedAt(UTCDateCorrector.getUTCDateTimeAsDate(null));
        newPlay.setTeamId(user.getTeamId());
        newPlay.setFootballEventGuid(footballEvent.getGuid());
        newPlay.setAngleId(angleId);
        // These defaults cover a first play and any field the previous play left at zero. The
        // block below copies a previous value only when it is non-zero.
        if (previousPlay == null || previousPlay.getSeries() == 0) {
            newPlay.setSeries(1);
        }
        if (previousPlay == null || previousPlay.getSquadId() == 0) {
            newPlay.setSquadId(Code.CODE_SQUAD_OFFENSE.getId());
        }

        if (previousPlay == null || previousPlay.getDownId() == 0) {
            newPlay.setDownId(Code.CODE_DOWN_FIRST.getId());
        }

        if (previousPlay == null || previousPlay.getDistanceToGo() == null || previousPlay.getDistanceToGo() == 0) {
            newPlay.setDistanceToGo(10);
        }

        // Quarter and play number are defaulted only for a first play. When the previous play's
        // quarter is zero or null, the quarter is not set at all.
        if (previousPlay == null) {
            newPlay.setQuarter(1);
            newPlay.setPlayNumber(user.getRuleSet().getMinPlayNumber());
        }

        if (previousPlay != null) {
            if (previousPlay.getSquadId() != null && previousPlay.getSquadId() != 0) {
                newPlay.setSquadId(previousPlay.getSquadId());
            }

            if (previousPlay.getSeries() != null && previousPlay.getSeries() != 0) {
                newPlay.setSeries(previousPlay.getSeries());
            }

            if (previousPlay.getQuarter() != null && previousPlay.getQuarter() != 0) {
                newPlay.setQuarter(previousPlay.getQuarter());
            }

            // Distance carries over but is capped at the rule set's maximum; for example, 15 with
            // a maximum of 10 gives 10. It is copied unchanged even when the down wraps back to
            // first.
            if (previousPlay.getDistanceToGo() != null && previousPlay.getDistanceToGo() != 0) {
                if (previousPlay.getDistanceToGo() > user.getRuleSet().getMaxDistanceToGo()) {
                    newPlay.setDistanceToGo(user.getRuleSet().getMaxDistanceToGo());
                } else {
                    newPlay.setDistanceToGo(previousPlay.getDistanceToGo());
                }
            }

            // The rule set decides whether a series has four or three downs; any count other than
            // four is treated as three.
            Code maxDown = user.getRuleSet().getNumberOfDowns() == 4 ? Code.CODE_DOWN_FOURTH : Code.CODE_DOWN_THIRD;

            // Down ids are advanced by adding one, so this depends on the down codes having
            // consecutive ids. A down below the last one advances and the last down wraps to
            // first. Any other non-zero id leaves the down unset here.
            if (previousPlay.getDownId() < maxDown.getId() && previousPlay.getDownId() >= Code.CODE_DOWN_FIRST.getId()) {
                newPlay.setDownId(previousPlay.getDownId() + 1);
            } else if (previousPlay.getDownId().intValue() == maxDown.getId()) {
                newPlay.setDownId(Code.CODE_DOWN_FIRST.getId());
            }

            // Yardline is clamped into the rule set's range. A null previous yardline leaves it
            // unset.
            if (previousPlay.getYardline() != null) {
                if (previousPlay.getYardline() > user.getRuleSet().getMaxYardLine()) {
                    newPlay.setYardline(user.getRuleSet().getMaxYardLine());
                } else if (previousPlay.getYardline() < user.getRuleSet().getMinYardLine()) {
                    newPlay.setYardline(user.getRuleSet().getMinYardLine());
                } else {
                    newPlay.setYardline(previousPlay.getYardline());
                }
            }

            // Play number goes up by one and stops at the rule set's maximum, so consecutive plays
            // at the cap share the same number.
            if (previousPlay.getPlayNumber() < user.getRuleSet().getMaxPlayNumber()) {
                newPlay.setPlayNumber(previousPlay.getPlayNumber() + 1);
            } else {
                newPlay.setPlayNumber(user.getRuleSet().getMaxPlayNumber());
            }
        }

        FootballPlayImage image = FootballPlayImageService.createFootballPlayImage(newPlay, user.getCameraId(), angleId);
        FootballPlayVideo video = FootballPlayVideoService.createFootballPlayVideo(newPlay, user, angleId, isOfficialsOnly);

        // The image, the video and the event's link go to the stored copy, which is returned.
        realm.executeTransaction(t -> {
            FootballPlay storedPlay = realm.copyToRealm(newPlay);

            storedPlay.getImages().add(image);
            storedPlay.getVideos().add(video);
            FootballEvent e = realm.where(FootballEvent.class).equalTo("guid", footballEvent.getGuid()).findFirst();
            if (e != null) {
                e.getPlays().add(storedPlay);
            }

        });

        return realm.where(FootballPlay.class).equalTo("guid", newPlay.getGuid()).findFirst();
    }

    /**
     * Returns the event's play with the highest play number, or null when the event has no plays.
     */
    public FootballPlay getLatestPlay(FootballEvent footballEvent) {
        RealmResults<FootballPlay> plays = realm.where(FootballPlay.class).equalTo("footballEventGuid", footballEvent.getGuid()).findAll();
        if (plays.size() == 0) {
            return null;
        } else {
            return plays.sort("playNumber", Sort.DESCENDING).first();
        }
    }

    /**
     * Looks the play up by the payload's play guid. When that play is not stored, applyDataToPlay
     * receives null and does nothing. includeAllKeys becomes its write-everything flag.
     */
    public void updateFootballPlay(final SharedRecordingData data, final boolean includeAllKeys) {
        if (this.realm == null) {
            XLog.e("Realm is null !!!!");
            return;
        }
        this.applyDataToPlay(this.realm.where(FootballPlay.class).equalTo("guid", data.getPlayGuid().toString()).findFirst(), data, includeAllKeys);
    }

    /**
     * Writes payload values onto a stored play in one transaction. With updateAllFieldsOnPlay set,
     * every numeric and flag field is written; otherwise only fields whose key is in
     * getExistingKeys are written. A null flag becomes false, and a null play is ignored.
     */
    public void applyDataToPlay(final FootballPlay play, final SharedRecordingData dataWeCareAbout, final boolean updateAllFieldsOnPlay) {

        if (this.realm == null) {
            XLog.e("Realm is null !!!!");
            return;
        }
        if (play != null) {
            this.realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    if (updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("play_number")) {
                        play.setPlayNumber(dataWeCareAbout.getPlayNumber());
                    }

                    if (updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("quarter")) {
                        play.setQuarter(dataWeCareAbout.getQuarter());
                    }

                    if (updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("series")) {
                        play.setSeries(dataWeCareAbout.getSeries());
                    }

                    if (updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("squad_id")) {
                        play.setSquadId(dataWeCareAbout.getSquadId());
                    }

                    if (updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("down_id")) {
                        play.setDownId(dataWeCareAbout.getDownId());
                    }

                    if (updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("distance_to_go")) {
                        play.setDistanceToGo(dataWeCareAbout.getDistanceToGo());
                    }

                    if (updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("gain_loss")) {
                        play.setGainLoss(dataWeCareAbout.getGainLoss());
                    }

                    if (updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("yardline")) {
                        play.setYardline(dataWeCareAbout.getYardLine());
                    }

                    if (updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("play_type_id")) {
                        play.setPlayTypeId(dataWeCareAbout.getPlayTypeId());
                    }

                    if (updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("kick_team_id")) {
                        play.setKickTeamId(dataWeCareAbout.getKickTeamId());
                    }

                    if (updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("kick_type_id")) {
                        play.setKickTypeId(dataWeCareAbout.getKickTypeId());
                    }

                    if (updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("favorite")) {
                        play.setFavorite(dataWeCareAbout.isFavorite() != null ? dataWeCareAbout.isFavorite() : false);
                    }

                    if (updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("favorite2")) {
                        play.setFavorite2(dataWeCareAbout.isFavorite2() != null ? dataWeCareAbout.isFavorite2() : false);
                    }

                    if (updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("favorite3")) {
                        play.setFavorite3(dataWeCareAbout.isFavorite3() != null ? dataWeCareAbout.isFavorite3() : false);
                    }

                    if (updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("favorite4")) {
                        play.setFavorite4(dataWeCareAbout.isFavorite4() != null ? dataWeCareAbout.isFavorite4() : false);
                    }

                    if (updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("penalty")) {
                        play.setPenalty(dataWeCareAbout.isPenalty() != null ? dataWeCareAbout.isPenalty() : false);
                    }

                    if (updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("blitz")) {
                        play.setBlitz(dataWeCareAbout.isBlitz() != null ? dataWeCareAbout.isBlitz() : false);
                    }

                    // These four text fields are written only when their key is present, even with
                    // updateAllFieldsOnPlay set, so a full update without these keys leaves them
                    // as they were.
                    if (dataWeCareAbout.getExistingKeys().contains("play_name")) {
                        play.setPlayName(dataWeCareAbout.getPlayName());
                    }

                    if (dataWeCareAbout.getExistingKeys().contains("formation")) {
                        play.setFormation(dataWeCareAbout.getFormation());
                    }

                    if (dataWeCareAbout.getExistingKeys().contains("personnel")) {
                        play.setPersonnel(dataWeCareAbout.getPersonnel());
                    }

                    if (dataWeCareAbout.getExistingKeys().contains("title")) {
                        play.setTitle(dataWeCareAbout.getTitle());
                    }

                    // Kick data is checked after all the writes, so the check sees the play's new
                    // squad and play type. Example: a payload carrying only squad_id, changed away
                    // from special teams, clears an existing kick team id; a payload that also
                    // carries kick_team_id keeps the value it just wrote.
                    boolean kickTeamProvided = updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("kick_team_id");
                    boolean kickTypeProvided = updateAllFieldsOnPlay || dataWeCareAbout.getExistingKeys().contains("kick_type_id");

                    if (KickInvariants.shouldClearKickTeamPostWrite(play.getSquadId(), kickTeamProvided)
                            && play.getKickTeamId() != null) {
                        play.setKickTeamId(null);
                    }
                    if (KickInvariants.shouldClearKickTypePostWrite(play.getPlayTypeId(), kickTypeProvided)
                            && play.getKickTypeId() != null) {
                        play.setKickTypeId(null);
                    }
                }
            });
        }
    }

    /**
     * The flag is set inside a transaction, as Realm requires for changes to a managed object, so
     * play must belong to this service's realm.
     */
    public void markPlaySynced(final FootballPlay play) {
        if (this.realm == null) {
            XLog.e("Realm is null !!!!");
            return;
        }
        this.realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                play.setSynced(true);
            }
        });
    }

    /**
     * Sets finishedCreating, which deleteUnfinishedPlay checks before deleting. When no play has
     * this guid, it logs, closes the realm this service holds, and returns.
     */
    public void markPlayFinished(String guid) {
        if (this.realm == null) {
            XLog.e("Realm is null !!!!");
            return;
        }
        final FootballPlay play = realm.where(FootballPlay.class)
                .equalTo("guid", guid)
                .findFirst();
        if (play == null) {
            XLog.e("FootballPlayService.markPlayFinished => Play or Video was null !!!!");
            realm.close();
            return;
        }
        this.realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                play.setFinishedCreating(true);
            }
        });
    }

    /**
     * Marks the play's first image as synced and leaves a play without images untouched. The size
     * check is repeated inside the transaction, where the write happens.
     */
    public void markPlayThumbnailFailed(String guid) {
        if (this.realm == null) {
            XLog.e("Realm is null !!!!");
            return;
        }
        final FootballPlay play = realm.where(FootballPlay.class)
                .equalTo("guid", guid)
                .findFirst();
        if (!play.getImages().isEmpty()) {
            this.realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    if (play.getImages().size() > 0) {
                        play.getImages().first().setSynced(true);
                    }
                }
            });
        }
    }

    public void deletePlay(String playGuid) {

        if (realm == null) {
            XLog.e("Realm is null !!!!");
            return;
        }

        // The play is found by guid and deleted from the realm inside a transaction.
        final FootballPlay play = realm.where(FootballPlay.class)
                .equalTo("guid", playGuid)
                .findFirst();

        realm.executeTransaction(t -> play.deleteFromRealm());
    }

    /**
     * Deletes the play only while finishedCreating is false, so a play that markPlayFinished has
     * reached is kept. deletePlay then looks the play up again by the same guid.
     */
    public void deleteUnfinishedPlay(String playGuid) {

        if (realm == null) {
            XLog.e("Realm is null !!!!");
            return;
        }

        final FootballPlay play = realm.where(FootballPlay.class)
                .equalTo("guid", playGuid)
                .findFirst();

        // If finished do not delete
        if (play.getFinishedCreating()) {
            return;
        }
        deletePlay(playGuid);
    }
}
