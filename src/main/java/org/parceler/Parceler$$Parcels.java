/*
 * Builds a lookup table from twenty-two value classes to factories that each wrap an instance of
 * that class in its matching $$Parcelable type. The constructor fills one HashMap with every
 * class-to-factory pair, and get returns that same map, so a caller finds the factory by the
 * object's Class and then calls buildParcelable on it. Each factory is a stateless private nested
 * class whose one method hands its input straight to the wrapper's constructor. Keys are exact
 * classes, so looking up a subclass of a listed type finds nothing.
 */
package org.parceler;

import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFeedVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFileVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFlowVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderFolderVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BinderMemberVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderObjectVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.BinderPageVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.BinderTodoVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.binder.ui.vo.BinderTransactionVO$$Parcelable;
import com.belrazo.binder.ui.vo.BizGroupMemberVO;
import com.belrazo.binder.ui.vo.BizGroupMemberVO$$Parcelable;
import com.belrazo.binder.ui.vo.BizGroupUnitVO;
import com.belrazo.binder.ui.vo.BizGroupUnitVO$$Parcelable;
import com.belrazo.binder.ui.vo.ChecklistTemplateVO;
import com.belrazo.binder.ui.vo.ChecklistTemplateVO$$Parcelable;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.EntityVO$$Parcelable;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.GoogleContact$$Parcelable;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.vo.LocalContact$$Parcelable;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.vo.RepeatEntity$$Parcelable;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.binder.ui.vo.TeamMemberVO$$Parcelable;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserBinderVO$$Parcelable;
import com.belrazo.binder.ui.vo.UserCategoryVO;
import com.belrazo.binder.ui.vo.UserCategoryVO$$Parcelable;
import com.belrazo.binder.ui.vo.UserContactVO;
import com.belrazo.binder.ui.vo.UserContactVO$$Parcelable;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserObjectVO$$Parcelable;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.binder.ui.vo.UserTeamVO$$Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state beyond the map, which is complete as soon as the constructor returns; nothing
 * later in this class adds or removes entries.
 */
public class Parceler$$Parcels implements Repository<Parcels.ParcelableFactory> {

    /**
     * Keys are raw Class objects and values are raw factories, so the map itself cannot tie a key
     * to the type its factory accepts.
     */
    private final Map<Class, Parcels.ParcelableFactory> factories;

    /**
     * Insertion order has no effect on lookups in a HashMap, but a second put with the same key
     * would silently replace the earlier factory.
     */
    public Parceler$$Parcels() {
        // One factory per parcelable value type
        factories = new HashMap<Class, Parcels.ParcelableFactory>();
        // Nothing checks that a key matches its factory's type parameter. Each pairing, such as
        // RepeatEntityFactory with RepeatEntity, must be kept correct by hand.
        factories.put(RepeatEntity.class, new RepeatEntityFactory());
        // Each factory is created once here, and that one instance answers every later lookup of
        // its class on this repository.
        factories.put(BinderObjectVO.class, new BinderObjectVOFactory());
        factories.put(UserContactVO.class, new UserContactVOFactory());
        factories.put(BizGroupUnitVO.class, new BizGroupUnitVOFactory());
        factories.put(BinderFolderVO.class, new BinderFolderVOFactory());
        factories.put(UserCategoryVO.class, new UserCategoryVOFactory());
        factories.put(TeamMemberVO.class, new TeamMemberVOFactory());
        factories.put(BinderFlowVO.class, new BinderFlowVOFactory());
        factories.put(BizGroupMemberVO.class, new BizGroupMemberVOFactory());
        factories.put(BinderTransactionVO.class, new BinderTransactionVOFactory());
        factories.put(BinderPageVO.class, new BinderPageVOFactory());
        factories.put(BinderTodoVO.class, new BinderTodoVOFactory());
        factories.put(UserObjectVO.class, new UserObjectVOFactory());
        factories.put(ChecklistTemplateVO.class, new ChecklistTemplateVOFactory());
        factories.put(EntityVO.class, new EntityVOFactory());
        factories.put(UserTeamVO.class, new UserTeamVOFactory());
        factories.put(UserBinderVO.class, new UserBinderVOFactory());
        factories.put(GoogleContact.class, new GoogleContactFactory());
        factories.put(BinderMemberVO.class, new BinderMemberVOFactory());
        factories.put(BinderFeedVO.class, new BinderFeedVOFactory());
        factories.put(LocalContact.class, new LocalContactFactory());
        // A value class left out of these puts has no entry, and a lookup for it returns null from
        // the map.
        factories.put(BinderFileVO.class, new BinderFileVOFactory());
    }

    /**
     * Returns the live map, not a copy, so entries a caller puts or removes are seen by every
     * later call of get on this instance.
     */
    public Map<Class, Parcels.ParcelableFactory> get() {
        return factories;
    }

    /**
     * Static and stateless, so the single instance made in the constructor can serve any number of
     * calls, with no link to the enclosing object.
     */
    private static final class UserTeamVOFactory implements Parcels.ParcelableFactory<UserTeamVO> {
        @Override
        public UserTeamVO$$Parcelable buildParcelable(UserTeamVO input) {
            // Reached through the map's raw factory type, an input that is not a UserTeamVO fails
            // with a ClassCastException before this line runs.
            return new UserTeamVO$$Parcelable(input);
        }
    }

    /**
     * Private, so the only way to reach it is the instance stored under UserObjectVO.class.
     */
    private static final class UserObjectVOFactory implements Parcels.ParcelableFactory<UserObjectVO> {
        @Override
        public UserObjectVO$$Parcelable buildParcelable(UserObjectVO input) {
            // Builds a new wrapper on every call; two calls with the same input give two distinct
            // objects.
            return new UserObjectVO$$Parcelable(input);
        }
    }

    private static final class UserContactVOFactory implements Parcels.ParcelableFactory<UserContactVO> {
        @Override
        public UserContactVO$$Parcelable buildParcelable(UserContactVO input) {
            // A null input goes straight to the wrapper's constructor; nothing in this factory
            // rejects it.
            return new UserContactVO$$Parcelable(input);
        }
    }

    /**
     * Final and private, so no other factory can extend this one to change how UserCategoryVO is
     * wrapped.
     */
    private static final class UserCategoryVOFactory implements Parcels.ParcelableFactory<UserCategoryVO> {
        @Override
        public UserCategoryVO$$Parcelable buildParcelable(UserCategoryVO input) {
            return new UserCategoryVO$$Parcelable(input);
        }
    }

    private static final class UserBinderVOFactory implements Parcels.ParcelableFactory<UserBinderVO> {
        @Override
        public UserBinderVO$$Parcelable buildParcelable(UserBinderVO input) {
            return new UserBinderVO$$Parcelable(input);
        }
    }

    /**
     * Its key is TeamMemberVO.class exactly, so the map gives this factory only when looked up
     * with that class.
     */
    private static final class TeamMemberVOFactory implements Parcels.ParcelableFactory<TeamMemberVO> {
        @Override
        public TeamMemberVO$$Parcelable buildParcelable(TeamMemberVO input) {
            return new TeamMemberVO$$Parcelable(input);
        }
    }

    /**
     * Registered first in the constructor, though the HashMap does not keep that order for
     * iteration.
     */
    private static final class RepeatEntityFactory implements Parcels.ParcelableFactory<RepeatEntity> {
        @Override
        public RepeatEntity$$Parcelable buildParcelable(RepeatEntity input) {
            return new RepeatEntity$$Parcelable(input);
        }
    }

    private static final class LocalContactFactory implements Parcels.ParcelableFactory<LocalContact> {
        @Override
        public LocalContact$$Parcelable buildParcelable(LocalContact input) {
            return new LocalContact$$Parcelable(input);
        }
    }

    /**
     * Same shape as every other factory here: one input, one new GoogleContact$$Parcelable, no
     * shared state.
     */
    private static final class GoogleContactFactory implements Parcels.ParcelableFactory<GoogleContact> {
        @Override
        public GoogleContact$$Parcelable buildParcelable(GoogleContact input) {
            return new GoogleContact$$Parcelable(input);
        }
    }

    private static final class EntityVOFactory implements Parcels.ParcelableFactory<EntityVO> {
        @Override
        public EntityVO$$Parcelable buildParcelable(EntityVO input) {
            return new EntityVO$$Parcelable(input);
        }
    }

    private static final class ChecklistTemplateVOFactory implements Parcels.ParcelableFactory<ChecklistTemplateVO> {
        @Override
        public ChecklistTemplateVO$$Parcelable buildParcelable(ChecklistTemplateVO input) {
            return new ChecklistTemplateVO$$Parcelable(input);
        }
    }

    private static final class BizGroupUnitVOFactory implements Parcels.ParcelableFactory<BizGroupUnitVO> {
        @Override
        public BizGroupUnitVO$$Parcelable buildParcelable(BizGroupUnitVO input) {
            return new BizGroupUnitVO$$Parcelable(input);
        }
    }

    /**
     * Two factories share the BizGroup prefix but take different inputs, BizGroupMemberVO here and
     * BizGroupUnitVO above; keep each key next to its own class.
     */
    private static final class BizGroupMemberVOFactory implements Parcels.ParcelableFactory<BizGroupMemberVO> {
        @Override
        public BizGroupMemberVO$$Parcelable buildParcelable(BizGroupMemberVO input) {
            return new BizGroupMemberVO$$Parcelable(input);
        }
    }

    private static final class BinderTransactionVOFactory implements Parcels.ParcelableFactory<BinderTransactionVO> {
        @Override
        public BinderTransactionVO$$Parcelable buildParcelable(BinderTransactionVO input) {
            // The input is passed on by reference; whether the wrapper copies it is decided by
            // BinderTransactionVO$$Parcelable, not here.
            return new BinderTransactionVO$$Parcelable(input);
        }
    }

    private static final class BinderTodoVOFactory implements Parcels.ParcelableFactory<BinderTodoVO> {
        @Override
        public BinderTodoVO$$Parcelable buildParcelable(BinderTodoVO input) {
            return new BinderTodoVO$$Parcelable(input);
        }
    }

    private static final class BinderPageVOFactory implements Parcels.ParcelableFactory<BinderPageVO> {
        @Override
        public BinderPageVO$$Parcelable buildParcelable(BinderPageVO input) {
            return new BinderPageVO$$Parcelable(input);
        }
    }

    /**
     * Stored under BinderObjectVO.class only; an object of a subclass needs its own key to find a
     * factory in this map.
     */
    private static final class BinderObjectVOFactory implements Parcels.ParcelableFactory<BinderObjectVO> {
        @Override
        public BinderObjectVO$$Parcelable buildParcelable(BinderObjectVO input) {
            return new BinderObjectVO$$Parcelable(input);
        }
    }

    private static final class BinderMemberVOFactory implements Parcels.ParcelableFactory<BinderMemberVO> {
        @Override
        public BinderMemberVO$$Parcelable buildParcelable(BinderMemberVO input) {
            return new BinderMemberVO$$Parcelable(input);
        }
    }

    private static final class BinderFolderVOFactory implements Parcels.ParcelableFactory<BinderFolderVO> {
        @Override
        public BinderFolderVO$$Parcelable buildParcelable(BinderFolderVO input) {
            return new BinderFolderVO$$Parcelable(input);
        }
    }

    private static final class BinderFlowVOFactory implements Parcels.ParcelableFactory<BinderFlowVO> {
        @Override
        public BinderFlowVO$$Parcelable buildParcelable(BinderFlowVO input) {
            return new BinderFlowVO$$Parcelable(input);
        }
    }

    /**
     * Returns whatever the wrapper's constructor builds, and any exception that constructor throws
     * passes straight to the caller.
     */
    private static final class BinderFileVOFactory implements Parcels.ParcelableFactory<BinderFileVO> {
        @Override
        public BinderFileVO$$Parcelable buildParcelable(BinderFileVO input) {
            return new BinderFileVO$$Parcelable(input);
        }
    }

    /**
     * Last nested factory; a new value type needs both a class like this and a matching put in the
     * constructor to be found in the map.
     */
    private static final class BinderFeedVOFactory implements Parcels.ParcelableFactory<BinderFeedVO> {
        @Override
        public BinderFeedVO$$Parcelable buildParcelable(BinderFeedVO input) {
            return new BinderFeedVO$$Parcelable(input);
        }
    }

}
