// Stand-in for Minecraft: only what the mod calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

/** Three whole coordinates, x y z. */
public class BlockPosArgument implements ArgumentType<BlockPos> {

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    /** The position, refused when its chunk is not loaded. */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        BlockPos pos = context.getArgument(name, BlockPos.class);
        // Only the loaded check is made here; the game's version also refuses a position outside
        // the world's height limits.
        if (!context.getSource().getLevel().isLoaded(pos)) {
            throw new CommandSyntaxException("That position is not loaded");
        }
        return pos;
    }

    @Override
    public BlockPos parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int[] xyz = new int[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw reader.error("Incomplete (expected 3 coordinates)", start);
                }
                reader.skip();
            }
            // Plain integers only; unlike the game's argument, relative (~) and local (^)
            // coordinates fail to parse here.
            xyz[i] = reader.readInt();
        }
        return new BlockPos(xyz[0], xyz[1], xyz[2]);
    }
}
