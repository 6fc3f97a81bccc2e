package net.gallebex.stubs.countrylookup;

/**
 * Starts the reverse geocoding stand-in (see CountryLookup): argument [port], by default 80 (the
 * geocoding URL that UpdateCountryTaskForGmaps names has no port).
 */
public class CountryLookupMain {

    public static void main(String[] args) throws Exception {
        new CountryLookup(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        Thread.currentThread().join();
    }
}
