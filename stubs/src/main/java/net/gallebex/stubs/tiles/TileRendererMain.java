package net.gallebex.stubs.tiles;

/**
 * Starts the signal tile server stand-in (see TileRenderer): argument [port], by default 3000 (the
 * port SignalMapTiles names).
 */
public class TileRendererMain {

    public static void main(String[] args) throws Exception {
        new TileRenderer(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        Thread.currentThread().join();
    }
}
