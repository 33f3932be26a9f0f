/*
 * Keeps the football play being recorded on this device in step with peers over a shared web
 * socket and with the Realm store. The recorder reports manual start and stop, snapshots and
 * finished takes through the listener methods, and these go out as JSON socket messages tagged
 * with this instance's senderGuid. Inbound messages are filtered by the selected event and then,
 * on the UI thread, start or stop recording, set snapshots or apply field updates.
 * currentRecordingData holds the play being prepared or recorded and previousRecordingData the one
 * before it; setCurrentPlay swaps them and hangs a Realm change listener on the stored play so the
 * recorder refreshes. registerBeltaZaRecorder has to come before socket traffic or recorder
 * callbacks, since those paths dereference the recorder.
 */
package com.beltaza.rck.services;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.preference.PreferenceManager;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.data.NullableIntegerAdapter;
import com.beltaza.rck.data.SharedRecordingDataDeserializer;
import com.beltaza.rck.data.SharedRecordingMessageTypeDeserializer;
import com.beltaza.rck.data.SharedRecordingMessageTypeSerializer;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.model.InternalRecordingData;
import com.beltaza.rck.model.sharedRecording.SharedRecordingData;
import com.beltaza.rck.model.sharedRecording.SharedRecordingDataTypeAdapter;
import com.beltaza.rck.model.sharedRecording.SharedRecordingField;
import com.beltaza.rck.model.sharedRecording.SharedRecordingFieldKeys;
import com.beltaza.rck.model.sharedRecording.SharedRecordingMessageType;
import com.beltaza.rck.model.sharedRecording.SharedRecordingSocketMessage;
import com.beltaza.rck.services.advancedCapture.AdvancedCaptureSavePreparation;
import com.beltaza.rck.services.advancedCapture.AdvancedCaptureTriggerPolicy;
import com.beltaza.rck.view.PreviewMode;
import com.beltaza.rck.view.BeltaZaRecorder;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Once registered, the recorder calls back into this object for record, stop, snapshot, finish,
 * exit and play edits.
 */
public class PlayCreationService implements RecorderListener {
    private RCKApplication application;
    private FileManager fileManager;
    private BeltaZaRecorder beltaZaRecorder;
    private RemotePreviewUploaderService remotePreviewUploaderService;
    /**
     * Filled only by setCurrentPlay from the outgoing current play, and read by getLastPlayData.
     */
    private InternalRecordingData previousRecordingData;
    private InternalRecordingData currentRecordingData;
    /**
     * A START_RECORDING that arrived while a take was running; recordingFinished starts the next
     * take from it and then clears it.
     */
    private SharedRecordingSocketMessage cachedMessage;
    /**
     * Random for each instance and sent with every outgoing message, so an inbound message
     * carrying the same value is this device's own echo.
     */
    private UUID senderGuid = UUID.randomUUID();

    /**
     * Runs thumbnail creation off the UI thread for recordingFinished.
     */
    private Handler mBackgroundHandler;
    /**
     * The adapter last added by addWebSocketListener, kept so unRegisterBeltaZaRecorder can remove
     * that same instance.
     */
    private WebSocketAdapter webSocketAdapter;

    /**
     * Reads inbound socket JSON with custom handling for the data body, the message type and boxed
     * Integer fields.
     */
    private Gson gsonDeserializer;
    /**
     * Writes outgoing messages; nulls are kept as JSON null rather than omitted, so a cleared
     * field reaches peers.
     */
    private Gson gsonSerializer;

    /**
     * Consumers told about each accepted inbound UPDATE before it is written to Realm; null and
     * duplicate entries are refused on add.
     */
    private final List<Consumer<SharedRecordingData>> inboundUpdateListeners = new ArrayList<>();

    public PlayCreationService(RCKApplication application) {
        super();
        this.application = application;
        this.fileManager = application.getFileManager();

        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        HandlerThread backgroundThread = new HandlerThread("PlayCreationServiceBackground", Process.THREAD_PRIORITY_BACKGROUND);
        backgroundThread.start();

        mBackgroundHandler = new Handler(backgroundThread.getLooper());

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(SharedRecordingData.class, new SharedRecordingDataDeserializer());
        gsonBuilder.registerTypeAdapter(SharedRecordingMessageType.class, new SharedRecordingMessageTypeDeserializer());
        // Applies only to boxed Integer fields, not primitive int.
        gsonBuilder.registerTypeAdapter(Integer.class, NullableIntegerAdapter.NullableIntegerTypeAdapter);
        gsonBuilder.enableComplexMapKeySerialization();

        gsonDeserializer = gsonBuilder.create();

        GsonBuilder gsonBuilderSer = new GsonBuilder();
        gsonBuilderSer.registerTypeAdapter(SharedRecordingMessageType.class, new SharedRecordingMessageTypeSerializer());
        gsonBuilderSer.registerTypeAdapter(SharedRecordingData.class, new SharedRecordingDataTypeAdapter());
        gsonBuilderSer.setDateFormat("yyyy-MM-dd HH:mm:ss");
        // Without this, null fields would be left out of the JSON and receivers could not tell
        // cleared from unsent.
        gsonBuilderSer.serializeNulls();

        gsonSerializer = gsonBuilderSer.create();
    }

    /**
     * Stored as a string preference and parsed, with "14" when unset; a stored value that is not
     * an integer makes parseInt throw NumberFormatException.
     */
    private Integer getAngleId() {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(application.getBaseContext())
                .getString(application.getBaseContext().getString(R.string.prefs_key_angle_id), "14"));
    }

    private boolean getUseAdvancedCapture() {
        return PreferenceManager.getDefaultSharedPreferences(application.getBaseContext())
                .getBoolean(application.getBaseContext().getString(R.string.prefs_key_advanced_capture), false);
    }

    private boolean getVideoForOfficialsOnly() {
        return PreferenceManager.getDefaultSharedPreferences(application.getBaseContext())
                .getBoolean(application.getBaseContext().getString(R.string.prefs_key_officials_mode_only), false);
    }

    /**
     * Makes this object the recorder's listener, builds a preview uploader only when the remote
     * preview feature is on and the recorder is in RECORD mode, then subscribes to the socket.
     */
    public void registerBeltaZaRecorder(BeltaZaRecorder recorder) {
        this.beltaZaRecorder = recorder;
        beltaZaRecorder.setRecorderListener(this);

        if(application.getFeatureService().hasRemotePreview() && recorder.getPreviewMode() == PreviewMode.RECORD) {
            remotePreviewUploaderService = new RemotePreviewUploaderService(application, this.beltaZaRecorder);
        }

        addWebSocketListener();
    }

    public void unRegisterBeltaZaRecorder() {
        // The uploader is shut down under the same conditions it was created in
        // registerBeltaZaRecorder.
        if(application.getFeatureService().hasRemotePreview() && beltaZaRecorder != null && beltaZaRecorder.getPreviewMode() == PreviewMode.RECORD) {
            remotePreviewUploaderService.shutDown();
        }
        // The socket's messages no longer reach this recorder, and a later register adds one adapter
        if(application.getWebSocketService() != null) {
            application.getWebSocketService().removeWebSocketAdapter(webSocketAdapter);
        }
        beltaZaRecorder = null;
    }

    /**
     * With no web socket service, nothing is added and webSocketAdapter keeps its earlier value.
     */
    public void addWebSocketListener() {
        WebSocketService webSocketService = application.getWebSocketService();
        if(webSocketService == null)
            return;

        webSocketService.addWebSocketAdapter(webSocketAdapter = new WebSocketAdapter() {
            @Override
            public void onTextMessage(WebSocket websocket, String text) throws Exception {
                // Socket callbacks arrive off the UI thread, so parsing and every state change are
                // moved onto the recording activity's UI thread, where the listener methods also
                // touch the same fields.
                beltaZaRecorder.getRecordingActivity().runOnUiThread(() -> {
                    SharedRecordingSocketMessage socketMessage = parseMessage(text);

                    // Messages Gson parses to null, such as an empty text, are dropped.
                    if (socketMessage == null) {
                        return;
                    }

                    // Messages are dropped unless an event is selected and the message names that
                    // event.
                    if (EventTracker.getInstance().getCurrentEvent() == null) {
                        XLog.e("Message received but no event selected. Ignoring!!!");
                        return;
                    }

                    if (socketMessage.getData().getEventGuid() == null) {
                        XLog.e("Message received for null event. Ignoring!!!");
                        return;
                    }

                    // The match is exact string equality between UUID.toString, which is lower
                    // case, and the stored event guid, so the stored guid has to be in the same
                    // form.
                    if (!socketMessage.getData().getEventGuid().toString().equals(EventTracker.getInstance().getCurrentEvent().getGuid())) {
                        XLog.e("Message received for incorrect event. Ignoring!!!");
                        return;
                    }

                    if (socketMessage != null) {
                        switch (socketMessage.getMessageType()) {
                            // When idle, the message's play is recorded straight away; when
                            // already recording, the message is cached and the take is stopped
                            // without the scoring panel, and recordingFinished then starts the
                            // cached play.
                            case START_RECORDING:
                                if (!beltaZaRecorder.isRecordingVideo()) {
                                    cachedMessage = null;

                                    // An echo of this device's own message is handled the same as
                                    // a remote one; only the log line differs.
                                    if (!socketMessage.getSenderGuid().equals(senderGuid)) {
                                        XLog.i("RECORD STARTED REMOTELY");
                                    }
                                    startRecordingFromSocket(socketMessage.getData());
                                } else {
                                    XLog.i("Got a record message while already recording. Stopping and starting with new play.");

                                    cachedMessage = socketMessage;
                                    beltaZaRecorder.stopRecording(false);
                                }
                                break;
                            // Ignored when nothing is recording. Whether the scoring panel opens
                            // depends on the advanced capture preference and on whether the stop
                            // came from a peer.
                            case STOP_RECORDING:
                                if (beltaZaRecorder.isRecordingVideo()) {
                                    boolean stopRemotely = !socketMessage.getSenderGuid().equals(senderGuid);
                                    if (stopRemotely) {
                                        XLog.i("RECORD STOPPED REMOTELY");
                                    }

                                    // Clears any START_RECORDING cached during this take, so the
                                    // stop does not chain into another recording.
                                    cachedMessage = null;
                                    boolean showScoringPanel = AdvancedCaptureTriggerPolicy.shouldShowAfterStop(getUseAdvancedCapture(), stopRemotely);
                                    beltaZaRecorder.stopRecording(showScoringPanel);
                                }
                                break;
                            // Only marks the thumbnail time locally; nothing is sent back.
                            case TAKE_SNAPSHOT:
                                if (currentRecordingData != null) {
                                    currentRecordingData.setThumbToNow();
                                }
                                break;
                            case UPDATE:
                                // Our own UPDATE echo is skipped because the local write already
                                // happened in updateCurrentPlay.
                                if (PeerMessageFilter.isOwnEcho(socketMessage, senderGuid))
                                    break;
                                updateFootballPlayFromSocket(socketMessage.getData());
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * A new list on each call with the 14 fields sent along with start, stop and advanced capture
     * saves, so callers can change it freely.
     */
    private ArrayList<SharedRecordingField> recordingFields(){
        ArrayList<SharedRecordingField> fields = new ArrayList<>();
        fields.add(SharedRecordingField.DOWN);
        fields.add(SharedRecordingField.DISTANCE);
        fields.add(SharedRecordingField.PLAY_TYPE);
        fields.add(SharedRecordingField.PLAY_NUMBER);
        fields.add(SharedRecordingField.SERIES);
        fields.add(SharedRecordingField.QUARTER);
        fields.add(SharedRecordingField.SQUAD);
        fields.add(SharedRecordingField.YARDLINE);
        fields.add(SharedRecordingField.PENALTY);
        fields.add(SharedRecordingField.BLITZ);
        fields.add(SharedRecordingField.FAVORITE);
        fields.add(SharedRecordingField.FAVORITE2);
        fields.add(SharedRecordingField.FAVORITE3);
        fields.add(SharedRecordingField.FAVORITE4);
        return fields;
    }

    @Override
    public void startManualRecord() {
        XLog.i("RECORD PRESSED");
        SharedRecordingData sharedRecordingData = new SharedRecordingData(currentRecordingData.getFootballPlay());
        sharedRecordingData.setFieldsToSend(recordingFields());
        sendSocketMessage(sharedRecordingData, SharedRecordingMessageType.START_RECORDING);
    }

    @Override
    public void stopManualRecord() {
        XLog.i("STOP RECORDING PRESSED");
        SharedRecordingData sharedRecordingData = new SharedRecordingData(currentRecordingData.getFootballPlay());
        sharedRecordingData.setFieldsToSend(recordingFields());
        sendSocketMessage(sharedRecordingData, SharedRecordingMessageType.STOP_RECORDING);
    }

    @Override
    public void recordingFinished(InternalRecordingData recordingData) {
        // The recorder may be unregistered before the background work ends; its activity still posts to the UI thread
        BeltaZaRecorder recorder = beltaZaRecorder;
        // The finished take's thumbnail and database updates run on the background thread, while
        // the code after this post sets up the next play straight away on the calling thread.
        mBackgroundHandler.post(() -> {
            ThumbnailService thumbnailService = ThumbnailService.getInstance();

            boolean thumbnailCreated = false;
            try {
                thumbnailCreated = thumbnailService.createThumbnail(recordingData);
            } catch(Throwable throwable) {
                XLog.e("PlayCreationService:recordingFinished:createThumbnail failed");
                XLog.st(15).e(throwable.getMessage());
            }

            // Reached both when createThumbnail returned false and when it threw, because
            // thumbnailCreated is still false.
            if(!thumbnailCreated) {
                thumbnailCreated = thumbnailService.setFailedThumbnailImage(recordingData,
                        BitmapFactory.decodeResource(application.getResources(),
                                R.drawable.image_creation_failed));
            }

            if(!thumbnailCreated) {
                XLog.e("Error creating thumbnail!!!!!");
                // Realm instances belong to the thread that opened them, so each write opens its
                // own instance inside the UI runnable.
                recorder.getRecordingActivity().runOnUiThread(() -> {
                    try (Realm inserterRealm = Realm.getDefaultInstance()) {
                        FootballPlayService footballPlayService = new FootballPlayService(inserterRealm);
                        footballPlayService.markPlayThumbnailFailed(recordingData.getPlayGuid());
                    } catch (Exception e) {
                        XLog.e("PlayCreationService:recordingFinished");
                        XLog.st(15).e(e.getMessage());
                    }
                });
            }

            // Posted after the failure marking, so on the same UI queue a play is marked
            // thumbnail-failed before it is marked finished.
            recorder.getRecordingActivity().runOnUiThread(() -> {
                try (Realm inserterRealm = Realm.getDefaultInstance()) {
                    FootballPlayService footballPlayService = new FootballPlayService(inserterRealm);
                    footballPlayService.markPlayFinished(recordingData.getPlayGuid());
                    // Queued only after markPlayFinished succeeds; if that throws, the catch logs
                    // it and no POST is queued.
                    application.getUploadSyncManager().addFootballPlayPostDirectly(recordingData.getPlayGuid());
                } catch (Exception e) {
                    XLog.e("PlayCreationService:recordingFinished");
                    XLog.st(15).e(e.getMessage());
                }
            });
        });

        // A START_RECORDING that arrived mid-take moves straight on to that message's play;
        // otherwise the next play is built from the one just finished.
        if(cachedMessage != null) {
            //Start next play from socket
            startRecordingFromSocket(cachedMessage.getData());
            cachedMessage = null;
        } else {
            getNextPlay();
        }
    }

    @Override
    public void recorderExiting() {
        try(Realm inserterRealm = Realm.getDefaultInstance()) {
            removePlayChangeListeners();
            FootballPlayService footballPlayService = new FootballPlayService(inserterRealm);
            footballPlayService.deleteUnfinishedPlay(currentRecordingData.getPlayGuid());
            currentRecordingData = null;
        }
    }



    @Override
    public void setSnapshot() {
        if (currentRecordingData != null) {
            currentRecordingData.setThumbToNow();
            SharedRecordingData sharedRecordingData = new SharedRecordingData(currentRecordingData.getFootballPlay());
            sendSocketMessage(sharedRecordingData, SharedRecordingMessageType.TAKE_SNAPSHOT);
        }
    }

    private SharedRecordingSocketMessage parseMessage(String text) {
        // Malformed JSON makes Gson throw rather than return null.
        return gsonDeserializer.fromJson(text, SharedRecordingSocketMessage.class);
    }

    /**
     * Builds the next play from the current one, or from the event's latest saved play when there
     * is none yet, using the user, angle and officials-only preferences, and makes it current.
     */
    private void getNextPlay() {
        try(Realm inserterRealm = Realm.getDefaultInstance()) {
            FootballPlayService footballPlayService = new FootballPlayService(inserterRealm);

            // Seed from the current play, or the latest saved play of the event when there is none
            FootballPlay lastPlay = currentRecordingData != null
                    ? currentRecordingData.getFootballPlay()
                    : footballPlayService.getLatestPlay(EventTracker.getInstance().getCurrentEvent());

            FootballPlay nextPlay = footballPlayService.createFootballPlay(lastPlay,
                    EventTracker.getInstance().getCurrentEvent(), application.getRckUser(),
                    getAngleId(), getVideoForOfficialsOnly());
            setCurrentPlay(nextPlay);
        }
    }

    /**
     * Stops the outgoing play's listeners from calling playUpdated after another play takes over.
     */
    private void removePlayChangeListeners() {
        if(currentRecordingData != null && currentRecordingData.getFootballPlay() != null) {
            currentRecordingData.getFootballPlay().removeAllChangeListeners();
        }
    }

    /**
     * Switches the current play to the one a START_RECORDING message names. A play already stored
     * under that guid is used unchanged; a missing one is created from the message and may take
     * kick team and type values carried over from the play being replaced.
     */
    private void replaceCurrentPlayFromWebsocket(SharedRecordingData sharedRecordingData) {
        // Read before the swap, because setCurrentPlay replaces currentRecordingData.
        Integer lastKickTeamId = null;
        Integer lastKickTypeId = null;

        if(currentRecordingData != null) {
            FootballPlay lastPlay = currentRecordingData.getFootballPlay();

            if(lastPlay != null) {
                lastKickTeamId = lastPlay.getKickTeamId();
                lastKickTypeId = lastPlay.getKickTypeId();
            }
        }

        try(Realm inserterRealm = Realm.getDefaultInstance()) {
            removePlayChangeListeners();
            FootballPlayService footballPlayService = new FootballPlayService(inserterRealm);
            FootballPlay nextPlay = inserterRealm.where(FootballPlay.class).equalTo("guid", sharedRecordingData.getPlayGuid().toString()).findFirst();
            if(nextPlay == null) {
                footballPlayService.createNewFootballPlay(sharedRecordingData,
                        application.getRckUser(), getAngleId(), getVideoForOfficialsOnly());
                // Read again by guid so nextPlay is the managed object in this Realm instance.
                nextPlay = inserterRealm.where(FootballPlay.class).equalTo("guid", sharedRecordingData.getPlayGuid().toString()).findFirst();

                final Integer inheritedKickTeamId = StartRecordingFieldInheritance
                        .inheritedKickTeamId(sharedRecordingData.getKickTeamId(), lastKickTeamId);
                final Integer inheritedKickTypeId = StartRecordingFieldInheritance
                        .inheritedKickTypeId(sharedRecordingData.getKickTypeId(), lastKickTypeId);

                final FootballPlay playToUpdate = nextPlay;
                // The transaction runs only when at least one carried value exists, and each field
                // takes it only where the new play still has null, so values written from the
                // message are not overwritten.
                if(playToUpdate != null && (inheritedKickTeamId != null || inheritedKickTypeId != null)) {
                    inserterRealm.executeTransaction(realm -> {
                        if(playToUpdate.getKickTeamId() == null && inheritedKickTeamId != null)
                            playToUpdate.setKickTeamId(inheritedKickTeamId);

                        if(playToUpdate.getKickTypeId() == null && inheritedKickTypeId != null)
                            playToUpdate.setKickTypeId(inheritedKickTypeId);
                    });
                }
            }

            // A null nextPlay fails inside setCurrentPlay, whose catch logs it and leaves
            // currentRecordingData as it was.
            setCurrentPlay(nextPlay);
        }
    }

    /**
     * Makes nextPlay current: reads the stored copy by guid, listens to it, moves the old current
     * into previousRecordingData and builds recording data with the paths of the play's first
     * video and first image. An exception at any step is logged and not rethrown; if it comes
     * after the move, previous and current refer to the same data.
     */
    private void setCurrentPlay(FootballPlay nextPlay) {
        try(Realm realm = Realm.getDefaultInstance()) {
            removePlayChangeListeners();
            String nextPlayGuid = nextPlay.getGuid();
            FootballPlay storedNextPlay = realm.where(FootballPlay.class).equalTo("guid", nextPlayGuid).findFirst();
            if(storedNextPlay != null ) {
                // Any later write to this play, such as an inbound UPDATE, refreshes the recorder.
                storedNextPlay.addChangeListener(element -> beltaZaRecorder.playUpdated());
            }

            previousRecordingData = currentRecordingData;
            currentRecordingData = new InternalRecordingData(
                    storedNextPlay,
                    fileManager.getFilePathForVideo(nextPlay.getVideos().first()),
                    fileManager.getFilePathForImage(nextPlay.getImages().first()));

            // Refreshes the recorder once now, because the change listener fires only on later
            // changes.
            beltaZaRecorder.playUpdated();
        } catch (Exception e) {
            XLog.e(e);
        }
    }

    /**
     * Case-insensitive comparison, so "ABC…" and "abc…" count as the same play and keep the
     * current data. currentRecordingData must be non-null.
     */
    private void startRecordingFromSocket(SharedRecordingData sharedRecordingData) {
        if(!sharedRecordingData.getPlayGuid().toString().equalsIgnoreCase(currentRecordingData.getPlayGuid())) {
            replaceCurrentPlayFromWebsocket(sharedRecordingData);
        }

        beltaZaRecorder.startRecording(currentRecordingData);
    }

    /**
     * Ignored when no play is set. While recording, only updates for the current play pass, and a
     * null guid is rejected; when idle, an update for any play passes. Listeners hear of it before
     * it is written to Realm.
     */
    private void updateFootballPlayFromSocket(SharedRecordingData sharedRecordingData) {
        if (currentRecordingData == null) {
            return;
        }
        UUID inboundGuid = sharedRecordingData.getPlayGuid();
        if (beltaZaRecorder.isRecordingVideo()
                && (inboundGuid == null
                    || !inboundGuid.toString().equalsIgnoreCase(currentRecordingData.getPlayGuid()))) {
            return;
        }
        dispatchInboundUpdate(sharedRecordingData);
        applyInboundDataToTargetPlay(sharedRecordingData);
    }

    private void applyInboundDataToTargetPlay(SharedRecordingData sharedRecordingData) {
        // Sets the existing-keys list from fieldsToSend before the data is applied.
        SharedRecordingFieldKeys.populateExistingKeysFromFieldsToSend(sharedRecordingData);

        try (Realm inserterRealm = Realm.getDefaultInstance()) {
            UUID inboundGuid = sharedRecordingData.getPlayGuid();
            FootballPlay inboundPlay = inboundGuid == null
                    ? null
                    : inserterRealm.where(FootballPlay.class)
                            .equalTo("guid", inboundGuid.toString())
                            .findFirst();
            boolean inboundPlayExists = inboundPlay != null;
            UUID currentPlayGuid = currentRecordingData != null
                    && currentRecordingData.getPlayGuid() != null
                    ? UUID.fromString(currentRecordingData.getPlayGuid())
                    : null;

            UUID targetGuid = InboundPlayGuidResolver.resolveTargetGuid(
                    inboundGuid, inboundPlayExists, currentPlayGuid);

            // A second query is skipped when the resolved target is the inbound play already
            // found; targetPlay is null when the target guid is null or not stored.
            FootballPlay targetPlay = targetGuid == null
                    ? null
                    : (inboundPlay != null && targetGuid.equals(inboundGuid))
                            ? inboundPlay
                            : inserterRealm.where(FootballPlay.class)
                                    .equalTo("guid", targetGuid.toString())
                                    .findFirst();

            FootballPlayService footballPlayService = new FootballPlayService(inserterRealm);
            footballPlayService.applyDataToPlay(targetPlay, sharedRecordingData, false);
        } catch (Exception e) {
            XLog.e("PlayCreationService:applyInboundDataToTargetPlay");
            XLog.st(15).e(e.getMessage());
        }
    }

    private void dispatchInboundUpdate(SharedRecordingData sharedRecordingData) {
        // Iterates a copy, so a listener may add or remove listeners during its callback without a
        // ConcurrentModificationException.
        List<Consumer<SharedRecordingData>> snapshot = new ArrayList<>(inboundUpdateListeners);
        for (Consumer<SharedRecordingData> listener : snapshot) {
            listener.accept(sharedRecordingData);
        }
    }

    @Override
    public void addInboundUpdateListener(Consumer<SharedRecordingData> listener) {
        // Duplicates are found with equals, so each distinct listener runs once per update; two
        // separately created lambdas count as different listeners.
        if (listener == null || inboundUpdateListeners.contains(listener))
            return;
        inboundUpdateListeners.add(listener);
    }

    @Override
    public void removeInboundUpdateListener(Consumer<SharedRecordingData> listener) {
        // Removing a listener that is not in the list does nothing.
        inboundUpdateListeners.remove(listener);
    }

    @Override
    public void updateCurrentPlay(SharedRecordingData sharedRecordingData, Boolean sendToSocket) {

        // update local copy
        SharedRecordingFieldKeys.populateExistingKeysFromFieldsToSend(sharedRecordingData);
        try (Realm inserterRealm = Realm.getDefaultInstance()) {
            FootballPlayService footballPlayService = new FootballPlayService(inserterRealm);
            footballPlayService.updateFootballPlay(sharedRecordingData, false);
        } catch (Exception e) {
            XLog.e("PlayCreationService:updateCurrentPlay");
            XLog.st(15).e(e.getMessage());
            // Returning here keeps a failed local write off the socket.
            return;
        }

        // send to web socket
        if (sendToSocket) {
            sendSocketMessage(sharedRecordingData, SharedRecordingMessageType.UPDATE);
        }
    }

    @Override
    public void sendUpdatePlayMessage(SharedRecordingData sharedRecordingData) {
        SharedRecordingFieldKeys.populateExistingKeysFromFieldsToSend(sharedRecordingData);
        sendSocketMessage(sharedRecordingData, SharedRecordingMessageType.UPDATE);
    }

    @Override
    public SharedRecordingData getCurrentPlayData() {
        return new SharedRecordingData(currentRecordingData.getFootballPlay());
    }

    @Override
    public SharedRecordingData getLastPlayData() {
        if(previousRecordingData == null)
            return null;
        return new SharedRecordingData(previousRecordingData.getFootballPlay());
    }

    @Override
    public void recorderFinishedLoading() {
        if(currentRecordingData == null)
            getNextPlay();
    }

    @Override
    public void saveAdvancedCapture(final SharedRecordingData previousPlay, final SharedRecordingData currentPlay) {
        // The current play, the next to be recorded, is saved and broadcast first. The previous
        // play, the finished take, is then written on the UI thread.
        currentPlay.setFieldsToSend(recordingFields());
        // The current play must carry the recording fields and their keys before
        // updateCurrentPlay, which broadcasts it with UPDATE.
        AdvancedCaptureSavePreparation.populateRecordingFieldKeys(currentPlay);
        XLog.i("[AC-SAVE] currentPlay guid=" + currentPlay.getPlayGuid() + " down=" + currentPlay.getDownId()
                + " distance=" + currentPlay.getDistanceToGo() + " yardline=" + currentPlay.getYardLine()
                + " existingKeys=" + currentPlay.getExistingKeys());

        updateCurrentPlay(currentPlay, true);
        XLog.i("[AC-SAVE] after updateCurrentPlay");

        beltaZaRecorder.getRecordingActivity().runOnUiThread(() -> {
            try (Realm inserterRealm = Realm.getDefaultInstance()) {
                FootballPlayService footballPlayService = new FootballPlayService(inserterRealm);
                // Looked up by the previous play's guid; the sync flag is read after
                // updateFootballPlay has run.
                FootballPlay storedPreviousPlay = inserterRealm.where(FootballPlay.class)
                        .equalTo("guid", previousPlay.getPlayGuid().toString()).findFirst();
                footballPlayService.updateFootballPlay(previousPlay, true);
                // A play already synced needs a PUT to carry these edits to the server; an
                // unsynced play is not queued here.
                if (storedPreviousPlay != null && storedPreviousPlay.getSynced()) {
                    application.getUploadSyncManager().addFootballPlayPutDirectly(storedPreviousPlay.getGuid());
                }
            }
            // Runs after the Realm block closes, and also when the previous play was not found.
            beltaZaRecorder.playUpdated();
        });
    }

    /**
     * Wraps the data with this instance's senderGuid and the message type, writes it with the
     * serializer Gson so nulls are included, and sends it; the application must have a web socket
     * service.
     */
    private void sendSocketMessage(SharedRecordingData sharedRecordingData, SharedRecordingMessageType messageType) {
        SharedRecordingSocketMessage sharedRecordingSocketMessage = new SharedRecordingSocketMessage(senderGuid, messageType);
        sharedRecordingSocketMessage.setSharedRecordingData(sharedRecordingData);
        String message = gsonSerializer.toJson(sharedRecordingSocketMessage);
        application.getWebSocketService().sendMessage(message);
    }
}
