/*
 * Resolves every asset name as an internal file, for asset loaders that take a FileHandleResolver.
 */
package resolver;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public class ResourceResolver implements FileHandleResolver {
    @Override
    public FileHandle resolve(String resourceName) {
        return Gdx.files.internal(resourceName);
    }
}
