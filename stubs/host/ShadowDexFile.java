package host;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Host stand-in for Android's dex listing (there is no dex under Robolectric): DexFile lists the
 * classes the app ships, that is every class in the folder this class was compiled into.
 */
@Implements(DexFile.class)
public class ShadowDexFile
{
    @Implementation
    protected static String[] getClassNameList(Object cookie) throws Exception
    {
        Path root = Paths.get(ShadowDexFile.class.getResource("ShadowDexFile.class").toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root))
        {
            return files.map(root::relativize).map(Path::toString).filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.')).toArray(String[]::new);
        }
    }
}
