// Stand-in for the host's net.minecraft.server.packs.resources.Resource, written from the mod's calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/** One found asset, opened afresh on each call. */
public class Resource {
    private final Opener opener;

    public Resource(Opener opener) {
        this.opener = opener;
    }

    public InputStream open() throws IOException {
        return opener.open();
    }

    public interface Opener {
        InputStream open() throws IOException;
    }
}
