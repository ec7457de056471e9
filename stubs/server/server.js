// Stand-in for the Bargain web service (http://shop.example/webservices/bargain/*), run on this machine.
// Usage: node stubs/server/server.js [--port N] [--data DIR]   (port 8080 and stubs/server/data by default; port 0 = any free port)
// State starts from seed.json, lives in memory and is written to DIR/store.json after each change.
// Sign-up codes go to DIR/outbox.log and stdout. Files: public/ and DIR/uploads/ are served at the root.
'use strict';
const fs = require('fs'), path = require('path'), crypto = require('crypto');
const express = require('express'), multer = require('multer');

const args = process.argv.slice(2);
const arg = (name, def) => { const i = args.indexOf('--' + name); return i >= 0 && i + 1 < args.length ? args[i + 1] : def; };
const PORT = Number(arg('port', 8080));
const DATA = path.resolve(arg('data', path.join(__dirname, 'data')));
const STORE = path.join(DATA, 'store.json');
fs.mkdirSync(path.join(DATA, 'uploads'), { recursive: true });
const db = JSON.parse(fs.readFileSync(fs.existsSync(STORE) ? STORE : path.join(__dirname, 'seed.json'), 'utf8'));
db.seq = db.seq || {};

function save() {
  fs.writeFileSync(STORE + '.tmp', JSON.stringify(db));
  fs.renameSync(STORE + '.tmp', STORE);
}

// ---- small helpers ----
const str = v => (v === undefined || v === null ? '' : String(v));
const t = v => str(v).trim();
const same = (a, b) => str(a) === str(b);
const pick = (o, keys) => Object.fromEntries(keys.map(k => [k, str(o[k])]));
const byId = (table, id) => db[table].find(r => same(r.id, t(id)));
// Ids are never reused, even after a delete: db.seq keeps the highest id given out per table.
const topId = table => db[table].reduce((m, r) => Math.max(m, Number(r.id) || 0), db.seq[table] || 0);
const nextId = table => (db.seq[table] = topId(table) + 1);
const num = v => (/^\d+$/.test(v) ? Number(v) : v);
const digits = v => str(v).replace(/\D/g, '');
const coord = v => (/^-?\d{1,3}(\.\d+)?$/.test(t(v)) ? t(v) : '');
const now = () => {
  const d = new Date(), p = n => String(n).padStart(2, '0');
  return `${d.getFullYear()}-${p(d.getMonth() + 1)}-${p(d.getDate())} ${p(d.getHours())}:${p(d.getMinutes())}:${p(d.getSeconds())}`;
};
// The flat list answer: success 1 with rows, 0 when there are none.
const list = (rows, extra) => Object.assign({ success: rows.length ? 1 : 0, data: rows }, extra);
// The wrapped answer: a flat answer object as a JSON string under "output".
const wrap = o => ({ output: JSON.stringify(o) });

function saveFile(file, dir, base, defExt) {
  const ext = path.extname(file.originalname || '').toLowerCase();
  const rel = `uploads/${dir}/${base}${/^\.[a-z0-9]{1,5}$/.test(ext) ? ext : defExt}`;
  fs.mkdirSync(path.join(DATA, 'uploads', dir), { recursive: true });
  fs.writeFileSync(path.join(DATA, rel), file.buffer);
  return rel;
}

// ---- item shapes (every key each caller reads, "" for no value, ids as strings) ----
const country = id => byId('countries', id), area = id => byId('areas', id);
const dealerOf = uid => db.dealers.find(d => same(d.adminid, uid));

function userItem(u) {
  return Object.assign(pick(u, ['id', 'name', 'countryid', 'mobile', 'auth', 'email', 'image', 'date', 'package']),
    { countrycode: str((country(u.countryid) || {}).countrycode) });
}
// The poster or chat partner: a dealer shows under its dealer name and picture.
function person(uid) {
  const u = byId('users', uid), d = dealerOf(uid);
  if (!u && !d) return { name: '', image: '', mobile: '' };
  return {
    name: d ? str(d.dealername) : str(u.name),
    image: str((d && d.profilepic) || (u && u.image)),
    mobile: u ? str((country(u.countryid) || {}).countrycode) + str(u.mobile) : '',
  };
}
const children = id => db.categories.filter(c => same(c.parent_category, id));
const catItem = c => Object.assign(pick(c, ['id', 'parent_category', 'subcatname', 'caption', 'subcatnamear', 'captionar', 'image']),
  { subcat: children(c.id).length ? '1' : '0' });
// The category and its ancestors, top first.
function chain(catid) {
  const out = [];
  for (let c = byId('categories', catid); c && out.length < 10; c = byId('categories', c.parent_category)) out.unshift(c);
  return out;
}
const inCat = (catid, root) => chain(catid).some(c => same(c.id, root));
const modelItem = m => pick(m, ['id', 'carcategory', 'modelname', 'modelname_ar', 'status']);

function adItem(a) {
  const ar = area(a.governorate) || {}, c = country(a.country) || {};
  return Object.assign(pick(a, ['id', 'catid', 'postname', 'model', 'image1', 'image2', 'image3', 'image4', 'image5', 'video', 'price',
    'latitudes', 'longitudes', 'postedby', 'description', 'showphone', 'cansendmsg', 'postedon', 'noofviews', 'package', 'yearmodel']), {
    area: str(ar.area), governorate: str(ar.areafullname), country: str(c.countryname),
    governorateid: str(a.governorate), countryid: str(a.country),
    usertype: dealerOf(a.postedby) ? 'Dealer' : 'Individual',
    categoriespath: chain(a.catid).map(x => x.id).join(','),
  });
}
function dealerItem(d) {
  const ar = area(d.governorate) || {}, c = country(d.country) || {};
  return Object.assign(pick(d, ['id', 'adminid', 'dealername', 'dealerarea', 'username', 'email', 'dealercategory', 'profilepic', 'latitudes', 'longitudes']),
    { governorate: str(ar.areafullname), country: str(c.countryname), governorateid: str(d.governorate), countryid: str(d.country), image: str(d.profilepic) });
}
function msgItem(m, me) {
  return {
    id: str(m.id), userid: str(me), receiverid: str(same(m.sender, me) ? m.receiver : m.sender),
    image: str(m.image || person(m.sender).image), message: str(m.message), message_type: str(m.message_type),
    date: str(m.date), msgpostedby: str(m.sender), readstatus: str(m.readstatus),
  };
}

// ---- orderings ----
const newest = (a, b) => str(b.postedon).localeCompare(str(a.postedon)) || b.id - a.id;
const bestMatch = (a, b) => (b.package ? 1 : 0) - (a.package ? 1 : 0) || newest(a, b);
const priceOf = a => { const n = parseFloat(str(a.price).replace(/[^0-9.]/g, '')); return isNaN(n) ? null : n; };
const byPrice = dir => (a, b) => {
  const x = priceOf(a), y = priceOf(b);
  if (x === null || y === null) return (x === null) - (y === null) || newest(a, b);
  return dir * (x - y) || newest(a, b);
};
function inRange(a, range) {
  const m = /^\s*(\d*\.?\d*)\s*-\s*(\d*\.?\d*)\s*$/.exec(range || '');
  if (!m) return true;
  const p = priceOf(a);
  return p !== null && (m[1] === '' || p >= Number(m[1])) && (m[2] === '' || p <= Number(m[2]));
}
const adsWhere = (test, order, extra) => list(db.ads.filter(test).sort(order || newest).map(adItem), extra);

// ---- users and codes ----
function userByCode(countrycode, mobile) {
  const c = db.countries.find(x => digits(x.countrycode) === digits(countrycode) && digits(countrycode));
  return c && db.users.find(u => same(u.countryid, c.id) && u.mobile === t(mobile).replace(/\s+/g, ''));
}
// A fresh 4-digit code, "emailed" by writing it to the outbox.
function sendCode(u, email) {
  let code;
  do code = String(crypto.randomInt(10000)).padStart(4, '0'); while (code === u.otp);
  u.otp = code;
  save();
  const line = `outbox: code ${code} for mobile ${str((country(u.countryid) || {}).countrycode)}${u.mobile} (userid ${u.id}) to ${email}`;
  fs.appendFileSync(path.join(DATA, 'outbox.log'), line + '\n');
  console.log(line);
}

// ---- the endpoints: params (query and body merged) and uploaded files in, the JSON answer out ----
const page = slug => () => wrap(list(db.pages.filter(p => p.slug === slug).map(p => pick(p, ['id', 'title', 'titlear', 'content', 'contentar']))));
const api = {
  advertisement: () => wrap(list(db.banners.filter(b => b.kind === 'advertisement').map(b => pick(b, ['id', 'image'])))),
  countries: () => list(db.countries.map(c => pick(c, ['id', 'countryname', 'countrynamear', 'countrycode', 'image']))),
  citiesofcountry: p => list(db.areas.filter(a => same(a.countryid, t(p.countryid)))
    .map(a => pick(a, ['id', 'countryid', 'areacode', 'area', 'areafullname', 'area_arabic', 'gov_code']))),

  usersignup(p) {
    const c = country(p.countryid), mobile = t(p.mobile).replace(/\s+/g, ''), email = t(p.email);
    if (!c || !mobile) return { success: 0, data: [] };
    let u = db.users.find(x => same(x.countryid, c.id) && x.mobile === mobile);
    if (!u) {
      u = { id: nextId('users'), name: '', email, countryid: c.id, mobile, image: '', date: now(), package: '', auth: '', otp: '', verified: 0 };
      db.users.push(u);
    }
    if (email) u.email = email;
    sendCode(u, u.email);
    return { success: 1, data: [userItem(u)] };
  },
  otpScreen(p) {
    const u = userByCode(p.countrycode, p.mobile);
    if (!u || !u.otp || t(p.otp) !== u.otp) return { success: 0, data: [] };
    Object.assign(u, { otp: '', verified: 1, auth: crypto.randomBytes(8).toString('hex') });
    save();
    return { success: 1, data: [userItem(u)] };
  },
  resendotp(p) {
    const u = userByCode(p.countrycode, p.mobile);
    if (!u) return { success: 0, data: [] };
    sendCode(u, t(p.email) || u.email);
    return { success: 1, data: [userItem(u)] };
  },
  registernameemail(p) {
    const u = byId('users', p.userid);
    if (!u || !t(p.name)) return { success: 0 };
    u.name = t(p.name);
    if (t(p.email)) u.email = t(p.email);
    save();
    return { success: 1, data: [userItem(u)] };
  },
  myprofile(p) {
    const u = byId('users', p.userid);
    return u ? { success: 1, data: [userItem(u)] } : { success: 0, data: [] };
  },
  updateprofile(p, files) {
    const u = byId('users', p.userid);
    if (!u) return { success: 0, data: [] };
    if (t(p.name)) u.name = t(p.name);
    if (t(p.email)) u.email = t(p.email);
    if (files.image) u.image = saveFile(files.image, 'users', `${u.id}_${Date.now()}`, '.jpg');
    save();
    return { success: 1, data: [userItem(u)] };
  },

  homepage: () => ({
    success: 1,
    slidingbanners: db.banners.filter(b => b.kind === 'slider').map(b => pick(b, ['id', 'image'])),
    categories: children(0).map(catItem),
  }),
  categories: () => list(children(0).map(catItem)),
  getsubcats: p => list(t(p.catid) ? children(t(p.catid)).map(catItem) : []),
  getsubsubcats: p => list(t(p.subcatid) ? children(t(p.subcatid)).map(catItem) : []),
  carmodels: p => list(db.carmodels.filter(m => m.status === '1' && t(p.lastsubcategory) && same(m.carcategory, t(p.lastsubcategory))).map(modelItem)),
  model() {
    const years = [];
    for (let y = new Date().getFullYear(); y >= (db.modelYearsFrom || 1980); y--) years.push(String(y));
    return { success: 1, output: JSON.stringify({ success: 1, data: years }) };
  },
  packageforusers: () => list(db.packages.map(pkg => pick(pkg, ['id', 'cost', 'noofadsperpkg', 'packagename', 'packagenamear']))),

  adsbycat(p) {
    const cat = t(p.catid), ctry = t(p.country), gov = t(p.governorate), model = t(p.model), sort = t(p.sortprice).toUpperCase();
    const models = cat ? db.carmodels.filter(m => m.status === '1' && inCat(m.carcategory, cat)).map(modelItem) : [];
    return adsWhere(a => (!cat || inCat(a.catid, cat)) && (!ctry || same(a.country, ctry)) && (!gov || same(a.governorate, gov))
      && (!model || same(a.model, model)) && inRange(a, t(p.pricerange)),
    sort === 'ASC' ? byPrice(1) : sort === 'DESC' ? byPrice(-1) : bestMatch, { models: models.length ? models : '' });
  },
  carsbymodel: p => adsWhere(a => t(p.modelid) !== '' && same(a.model, t(p.modelid))),
  dealerads: p => adsWhere(a => t(p.postedby) !== '' && same(a.postedby, t(p.postedby))),
  adsbymyself: p => adsWhere(a => t(p.postedby) !== '' && same(a.postedby, t(p.postedby))),
  myfavads(p) {
    const favs = db.favourites.filter(f => same(f.userid, t(p.userid)))
      .sort((a, b) => str(b.created).localeCompare(str(a.created)) || b.id - a.id);
    return list(favs.map(f => byId('ads', f.adid)).filter(Boolean).map(adItem));
  },
  globalsearch(p) {
    const q = t(p.search).toLowerCase();
    if (!q) return { success: 0, data: [] };
    const text = a => [a.postname, str(a.description).replace(/<[^>]*>/g, ' ')]
      .concat(...chain(a.catid).map(c => [c.subcatname, c.subcatnamear])).join('\n').toLowerCase();
    return adsWhere(a => text(a).includes(q));
  },
  addetails(p) {
    const a = byId('ads', p.adid);
    if (!a) return { success: 0 };
    a.noofviews = Number(a.noofviews || 0) + 1;
    save();
    const levels = chain(a.catid), who = person(a.postedby);
    const level = i => (levels[i] ? [pick(levels[i], ['id', 'subcatname', 'subcatnamear'])] : '');
    const fav = t(p.userid) !== '' && db.favourites.some(f => same(f.userid, t(p.userid)) && same(f.adid, a.id));
    return {
      success: 1, favorite: fav ? '1' : '0', data: [adItem(a)],
      images: [1, 2, 3, 4, 5].map(i => str(a['image' + i])).filter(Boolean),
      posteddetails: [{ name: who.name, image: who.image, mobile: a.showphone === '0' ? '' : who.mobile }],
      parent_category: level(0), subcategory: level(1), susubcategory: level(2),
    };
  },
  addtofavs(p) {
    const u = byId('users', p.userid), a = byId('ads', p.adid);
    if (!u || !a) return { success: 0 };
    if (!db.favourites.some(f => same(f.userid, u.id) && same(f.adid, a.id))) {
      db.favourites.push({ id: nextId('favourites'), userid: u.id, adid: a.id, created: now() });
      save();
    }
    return { success: 1 };
  },
  unfavourite(p) {
    const n = db.favourites.length;
    db.favourites = db.favourites.filter(f => !(same(f.userid, t(p.userid)) && same(f.adid, t(p.adid))));
    if (db.favourites.length !== n) save();
    return { success: 1 };
  },
  deletead(p) {
    const a = byId('ads', p.adid);
    if (!a) return wrap({ success: 0 });
    db.ads = db.ads.filter(x => x !== a);
    db.favourites = db.favourites.filter(f => !same(f.adid, a.id));
    save();
    [1, 2, 3, 4, 5].map(i => a['image' + i]).concat(a.video).filter(f => /^uploads\//.test(str(f)))
      .forEach(f => fs.rmSync(path.join(DATA, f), { force: true }));
    return wrap({ success: 1 });
  },
  postad(p, files) {
    const u = byId('users', p.postedby), c = byId('categories', p.catid), pkg = t(p.package);
    if (!u || !c || !t(p.postname) || (pkg && !byId('packages', pkg))) return { success: 0 };
    const a = {
      id: nextId('ads'), catid: c.id, postname: t(p.postname), model: t(p.model), yearmodel: t(p.yearmodel),
      image1: '', image2: '', image3: '', image4: '', image5: '', video: '', price: t(p.price),
      governorate: num(t(p.governorate)), country: num(t(p.country)), latitudes: coord(p.latitudes), longitudes: coord(p.longitudes),
      postedby: u.id, description: str(p.description), showphone: t(p.showphone) === '0' ? '0' : '1',
      cansendmsg: t(p.cansendmsg) === '0' ? '0' : '1', package: pkg, postedon: now(), noofviews: 0,
    };
    if (!a.latitudes || !a.longitudes) a.latitudes = a.longitudes = '';
    [1, 2, 3, 4, 5].map(i => files['image' + i]).filter(Boolean)
      .forEach((f, i) => { a['image' + (i + 1)] = saveFile(f, 'ads', `${a.id}_${i + 1}`, '.jpg'); });
    if (files.video) a.video = saveFile(files.video, 'ads', `${a.id}_video`, '.mp4');
    if (pkg) u.package = pkg;
    db.ads.push(a);
    save();
    return { success: 1, id: String(a.id) };
  },

  dealers: p => wrap(list(db.dealers.filter(d => (!t(p.country) || same(d.country, t(p.country)))
    && (!t(p.governorate) || same(d.governorate, t(p.governorate)))).map(dealerItem))),
  dealersnearby(p) {
    const here = [coord(p.lat), coord(p.lng)].map(Number), far = d => (coord(p.lat) && coord(p.lng)
      ? Math.hypot(d.latitudes - here[0], (d.longitudes - here[1]) * Math.cos(here[0] * Math.PI / 180)) : 0);
    return list(db.dealers.filter(d => coord(d.latitudes) && coord(d.longitudes) && (!t(p.country) || same(d.country, t(p.country)))
      && (!t(p.governorate) || same(d.governorate, t(p.governorate)))).sort((a, b) => far(a) - far(b)).map(dealerItem));
  },

  chats(p) {
    const me = t(p.userid);
    if (!byId('users', me)) return { success: 0, data: [] };
    const last = new Map();
    for (const m of db.messages) {
      if (!same(m.sender, me) && !same(m.receiver, me)) continue;
      const other = str(same(m.sender, me) ? m.receiver : m.sender), cur = last.get(other);
      if (!cur || str(m.date).localeCompare(str(cur.date)) > 0 || (m.date === cur.date && m.id > cur.id)) last.set(other, m);
    }
    const rows = [...last].map(([other, m]) => {
      const who = person(other);
      const unread = db.messages.filter(x => same(x.sender, other) && same(x.receiver, me) && x.readstatus !== '1').length;
      return Object.assign(msgItem(m, me), { receivername: who.name, receiverimage: who.image, msgcount: String(unread) });
    });
    return { success: 1, data: rows.sort((a, b) => b.date.localeCompare(a.date) || b.id - a.id) };
  },
  chatdetails(p) {
    const me = t(p.userid), other = t(p.receiverid);
    if (!byId('users', me)) return { success: 0, data: [] };
    const msgs = db.messages.filter(m => other !== '' && ((same(m.sender, me) && same(m.receiver, other)) || (same(m.sender, other) && same(m.receiver, me))))
      .sort((a, b) => str(a.date).localeCompare(str(b.date)) || a.id - b.id);
    const unread = msgs.filter(m => same(m.receiver, me) && m.readstatus !== '1');
    unread.forEach(m => { m.readstatus = '1'; });
    if (unread.length) save();
    const who = person(other);
    return { success: 1, data: msgs.map(m => msgItem(m, me)), receiverdata: { receivername: who.name, receiverimage: who.image } };
  },
  chatinput(p, files) {
    const from = byId('users', p.userid), to = byId('users', p.receiver || p.receiverid), text = str(p.message);
    if (!from || !to || (!text.trim() && !files.image)) return { success: 0 };
    const m = { id: nextId('messages'), sender: from.id, receiver: to.id, message: text, image: '', message_type: 'text', date: now(), readstatus: '0' };
    if (files.image) Object.assign(m, { image: saveFile(files.image, 'chat', String(m.id), '.jpg'), message_type: 'image' });
    db.messages.push(m);
    save();
    return { success: 1, id: String(m.id) };
  },

  privacypolicy: page('privacypolicy'),
  legalinfo: page('legalinfo'),
  termsandcond: page('termsandcond'),
  reportad(p) {
    if (!byId('ads', p.adid) || !str(p.comments)) return { success: 0 };
    db.reports.push({ id: nextId('reports'), adid: num(t(p.adid)), userid: num(t(p.userid)), comments: str(p.comments), date: now() });
    save();
    return { success: 1 };
  },
  suggestions(p) {
    if (!str(p.comments)) return { success: 0 };
    db.suggestions.push({ id: nextId('suggestions'), name: str(p.name), email: str(p.email), mobile: str(p.mobile), comments: str(p.comments), date: now() });
    save();
    return { success: 1 };
  },
  contactus(p) {
    if (!str(p.comments)) return { success: 0 };
    db.contacts.push({ id: nextId('contacts'), name: str(p.name), email: str(p.email), comments: str(p.comments), date: now() });
    save();
    return { success: 1 };
  },
};

// Multipart text parts that declare US-ASCII are decoded by busboy as latin1; read their bytes as UTF-8 again.
function utf8(v) {
  if (typeof v !== 'string' || !/[\x80-\xff]/.test(v) || /[^\x00-\xff]/.test(v)) return v;
  const b = Buffer.from(v, 'latin1'), s = b.toString('utf8');
  return Buffer.from(s, 'utf8').equals(b) ? s : v;
}

// ---- HTTP ----
const app = express();
app.set('etag', false);
app.disable('x-powered-by');
const upload = multer({ storage: multer.memoryStorage(), limits: { fileSize: 200 * 1024 * 1024 } });
app.use(express.urlencoded({ extended: false }));
app.all('/webservices/bargain/:name', upload.any(), (req, res, next) => {
  const handler = Object.prototype.hasOwnProperty.call(api, req.params.name) && api[req.params.name];
  if (!handler) return next();
  const multipart = req.is('multipart/form-data'), p = {}, files = {};
  for (const [k, v] of Object.entries(Object.assign({}, req.query, req.body))) {
    const s = str(Array.isArray(v) ? v[v.length - 1] : v);
    p[k] = multipart ? utf8(s) : s;
  }
  for (const f of req.files || []) files[f.fieldname] = f;
  res.json(handler(p, files));
});
app.get('/', (req, res) => res.type('text').send('Bargain web service stand-in\n'));
app.use(express.static(path.join(__dirname, 'public'), { redirect: false }));
app.use('/uploads', express.static(path.join(DATA, 'uploads'), { redirect: false }));
app.use((err, req, res, next) => { // eslint-disable-line no-unused-vars
  console.error(err.stack || err);
  res.status(200).json({ success: 0, message: String(err.message || err) });
});

for (const k of Object.keys(db)) if (Array.isArray(db[k])) db.seq[k] = topId(k);
if (!fs.existsSync(STORE)) save();
const server = app.listen(PORT, '127.0.0.1', e => {
  if (e) { console.error(e.message); process.exit(1); }
  console.log(`listening on http://127.0.0.1:${server.address().port}/`);
});
