// Stand-in for support-emoji's EmojiCompat: holds the configuration; emoji are drawn by the platform font.
package android.support.text.emoji;

public class EmojiCompat {
    private static volatile EmojiCompat instance;

    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        synchronized (EmojiCompat.class) {
            if (instance == null) {
                instance = new EmojiCompat(config);
            }
            return instance;
        }
    }

    public abstract static class Config {
        protected Config() {
        }
    }
}
