package com.elsario.rollsroyce.data.beacons;

import com.elsario.rollsroyce.data.asset.RRAssetManager;
import com.elsario.rollsroyce.data.model.beacons.BeaconConfig;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the beacon setup from Content/beacons.json.
 */
public class BeaconController {

    private final RRAssetManager assetManager;

    public BeaconController(RRAssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /**
     * Reads the file anew on each call, so a synced copy is picked up.
     */
    public BeaconConfig getBeaconConfig() throws IOException {
        try (Reader reader = new InputStreamReader(
                assetManager.open(RRAssetManager.CONTENT_DIR + "beacons.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, BeaconConfig.class);
        }
    }

}
